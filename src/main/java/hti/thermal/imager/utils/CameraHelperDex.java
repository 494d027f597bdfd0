package hti.thermal.imager.utils;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Previews the phone's camera into a SurfaceView once its surface exists, back camera first, and
 * hands every preview frame to the callback.
 */
public class CameraHelperDex implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final Activity activity;
    private final SurfaceHolder holder;
    private CallBack callBack;
    private Camera camera;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private boolean surfaceReady = false;

    public CameraHelperDex(Activity activity, SurfaceView surfaceView) {
        this.activity = activity;
        this.holder = surfaceView.getHolder();
        holder.addCallback(this);
    }

    public void addCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Closes the open camera and opens the one facing the other way.
     */
    public void exchangeCamera() {
        releaseCamera();
        facing = facing == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        openCamera();
    }

    /**
     * 0 while the back camera is open, 1 for the front one.
     */
    public int getCameradirection() {
        return facing;
    }

    private void openCamera() {
        if (!surfaceReady || activity.isFinishing()) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                try {
                    camera = Camera.open(i);
                    camera.setPreviewDisplay(holder);
                    camera.setPreviewCallback(this);
                    camera.startPreview();
                } catch (IOException | RuntimeException e) {
                    LWLogUtils.e("camera open failed " + e);
                    releaseCamera();
                }
                return;
            }
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (callBack != null) {
            callBack.onPreviewFrame(data, camera);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        releaseCamera();
    }

    public interface CallBack {
        void onPreviewFrame(byte[] data, Camera camera);

        void onTakePic(byte[] data);
    }
}
