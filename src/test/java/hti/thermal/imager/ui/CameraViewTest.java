/*
 * Checks MainActivity's phone camera view under Robolectric. The test registers a back and a front
 * camera, opens the view from row 9 of the function list and fires the surface callbacks by hand.
 * It then feeds NV21 frames through the open camera's preview callback and checks which way the
 * shown bitmap is turned and that it has the view's shape. The open Camera is read through
 * reflection from MainActivity.mCameraHelperDex.camera.
 */
package hti.thermal.imager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.Arrays;

import hti.thermal.imager.R;
import hti.thermal.imager.utils.CameraHelperDex;

@RunWith(RobolectricTestRunner.class)
public class CameraViewTest extends AppTestBase {

    static Camera.CameraInfo facing(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        return info;
    }

    /** The camera the helper has open, as the host holds it. */
    Camera openCamera() throws ReflectiveOperationException {
        Field helper = MainActivity.class.getDeclaredField("mCameraHelperDex");
        helper.setAccessible(true);
        Field camera = CameraHelperDex.class.getDeclaredField("camera");
        camera.setAccessible(true);
        return (Camera) camera.get(helper.get(activity));
    }

    /** The host hands the open camera's preview frame: NV21, a bright left half and a dark right half. */
    void sendFrame() throws Exception {
        Camera camera = openCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++)
            for (int x = 0; x < size.width; x++)
                nv21[y * size.width + x] = (byte) (x < size.width / 2 ? 235 : 16);
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    Bitmap preview() throws Exception {
        ImageView video = activity.findViewById(R.id.lw_main_video_image);
        // Clearing the drawable first means the bitmap read below comes from this frame.
        video.setImageDrawable(null);
        sendFrame();
        AppStart.run(700);
        Bitmap shown = ((BitmapDrawable) video.getDrawable()).getBitmap();
        // The shown frame is cut to the view's shape: width over height must match the view's
        // within 0.05.
        assertEquals((float) video.getWidth() / video.getHeight(), (float) shown.getWidth() / shown.getHeight(), 0.05f);
        return shown;
    }

    /**
     * Green above 200 holds for the luma-235 half and not for the luma-16 half.
     */
    static boolean bright(int pixel) {
        return Color.green(pixel) > 200;
    }

    @Test
    public void cameraViewShowsTurnedFramesAndSwitchesCameras() throws Exception {
        ShadowCamera.addCameraInfo(0, facing(Camera.CameraInfo.CAMERA_FACING_BACK));
        ShadowCamera.addCameraInfo(1, facing(Camera.CameraInfo.CAMERA_FACING_FRONT));
        launch(true, true);
        AdapterView<?> list = activity.findViewById(R.id.lw_main_function_listview);
        // Row 9 opens the camera view; clicking it again hides it.
        list.performItemClick(list.getChildAt(9), 9, 9);
        View layout = activity.findViewById(R.id.lw_main_camera_layout);
        assertEquals(View.VISIBLE, layout.getVisibility());
        SurfaceView surface = activity.findViewById(R.id.lw_main_camera_surface_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The surface callbacks open camera id 0, the back camera.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // the first frame comes before the view is laid out, so it can't be cut to the view's shape
        sendFrame();
        Thread.sleep(300);
        AppStart.run(300);

        // back camera: turned 90 degrees, the bright left half comes on top
        Bitmap back = preview();
        // Rows 2 and height minus 3 keep the samples off the edges of the cut frame.
        assertTrue(bright(back.getPixel(back.getWidth() / 2, 2)));
        assertTrue(!bright(back.getPixel(back.getWidth() / 2, back.getHeight() - 3)));

        activity.findViewById(R.id.lw_main_camera_change_btn).performClick();
        // Switching reopens on id 1, the front camera.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // front camera: turned 270 degrees, the bright half goes to the bottom
        Bitmap front = preview();
        assertTrue(!bright(front.getPixel(front.getWidth() / 2, 2)));
        assertTrue(bright(front.getPixel(front.getWidth() / 2, front.getHeight() - 3)));

        list.performItemClick(list.getChildAt(9), 9, 9);
        assertEquals(View.GONE, layout.getVisibility());
        assertEquals(View.GONE, surface.getVisibility());
    }
}
