/*
 * Exercises MainActivity's toolbar against the UsbCameraShadow camera: photos with and without the
 * temperature marks, the six palettes, the emissivity dialog, the centre and max marks and the
 * temperature scale. It also checks LWAPIManeger's point temperature and decode and
 * LWTmperatureView's drawing directly. Toolbar entries are reached by list position through tap: 1
 * photo, 3 palette, 4 emissivity, 5 centre mark, 6 max mark, 8 scale. Results are read back from
 * toasts, drawable resource ids, saved files and pixels of the shown frame.
 */
package hti.thermal.imager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

import hti.thermal.imager.R;
import hti.thermal.imager.config.LWConstant;
import hti.thermal.imager.manager.api.LWAPIManeger;
import hti.thermal.imager.utils.LWFileUtil;
import hti.thermal.imager.utils.SharePreferenceUtils;
import hti.thermal.imager.widget.EmissivityDialog;
import hti.thermal.imager.widget.LWTmperatureView;

@RunWith(RobolectricTestRunner.class)
public class MainToolsTest extends AppTestBase {

    /**
     * Clicks the toolbar entry at position, passing the position as its id too, then waits through
     * AppStart.run(600) before the caller checks results.
     */
    void tap(int position) throws InterruptedException {
        AdapterView<?> list = activity.findViewById(R.id.lw_main_function_listview);
        list.performItemClick(list.getChildAt(position), position, position);
        AppStart.run(600);
    }

    /**
     * Pixel (5, 5) of the shown frame is a background point of the scene, so it serves as a
     * fingerprint of the current palette.
     */
    int shownBackground() {
        return shown().getPixel(5, 5);
    }

    @Test
    public void photoIsSavedWithOrWithoutTheTemperatures() throws Exception {
        launch(true, true);
        // a finger's tap on the toolbar's photo button
        AdapterView<?> list = activity.findViewById(R.id.lw_main_function_listview);
        View photo = list.getChildAt(1);
        // Coordinates are in the list's frame: x is the item's centre, and y is half its height,
        // which assumes the item starts at the list's top.
        float x = photo.getLeft() + photo.getWidth() / 2f, y = photo.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart make a tap through the list's own touch handling, unlike
        // tap, which calls performItemClick.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppStart.run(300);
        assertEquals(activity.getString(R.string.lw_main_take_photo_suc), ShadowToast.getTextOfLatestToast());
        File file = new File(LWFileUtil.getImagesList(new File(LWConstant.APP_PHOTOS)).get(0).getPath());
        assertTrue(file.getName().matches("\\d{8}-\\d{6}\\.jpg"));
        Bitmap marked = BitmapFactory.decodeFile(file.getPath());
        // The saved photo is 206 wide, the sensor's column count, while the shown frame is turned
        // to 156 wide.
        assertEquals(stubs.UsbCameraShadow.COLS, marked.getWidth());
        // the centre mark is white; the scene's background there is not
        int centre = marked.getPixel(marked.getWidth() / 2, marked.getHeight() / 2);
        assertTrue(Color.red(centre) > 200 && Color.green(centre) > 200 && Color.blue(centre) > 200);

        // With this preference off the next photo is saved plain, so its centre must not be the
        // white mark.
        SharePreferenceUtils.getInstance(activity).saveBoolean("lw_album_photos_temp_checkbox", false);
        tap(1);
        Bitmap plain = BitmapFactory.decodeFile(LWFileUtil.getImagesList(new File(LWConstant.APP_PHOTOS)).get(0).getPath());
        centre = plain.getPixel(plain.getWidth() / 2, plain.getHeight() / 2);
        // Not white: at least one of blue or red is under 100.
        assertTrue(Color.blue(centre) < 100 || Color.red(centre) < 100);
    }

    @Test
    public void photoBeforeAnyFrameFails() throws Exception {
        launch(false, false);
        tap(1);
        assertEquals(activity.getString(R.string.lw_main_take_photo_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paletteChoicesReachTheCamera() throws Exception {
        launch(true, true);
        int[] strips = {R.mipmap.lw_main_function_color_list_white_heat, R.mipmap.lw_main_function_color_list_black_heat,
                R.mipmap.lw_main_function_color_list_iron_red, R.mipmap.lw_main_function_color_list_rainbow,
                R.mipmap.lw_main_function_color_list_north_pole, R.mipmap.lw_main_function_color_list_lava};
        int[] markers = {R.id.lw_main_color_pop_1_on, R.id.lw_main_color_pop_2_on, R.id.lw_main_color_pop_3_on,
                R.id.lw_main_color_pop_4_on, R.id.lw_main_color_pop_5_on, R.id.lw_main_color_pop_6_on};
        int[] buttons = {R.id.lw_main_color_pop_1, R.id.lw_main_color_pop_2, R.id.lw_main_color_pop_3,
                R.id.lw_main_color_pop_4, R.id.lw_main_color_pop_5, R.id.lw_main_color_pop_6};
        Set<Integer> backgrounds = new HashSet<>();
        // Before any choice the popup marks the fourth entry as selected.
        int current = 3;
        for (int i = 0; i < 6; i++) {
            // Each round opens the palette popup afresh, checks that only the last chosen entry
            // shows the on switch, then picks entry i.
            tap(3);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            for (int m = 0; m < 6; m++) {
                ImageView marker = popup.getContentView().findViewById(markers[m]);
                assertEquals(m == current ? R.mipmap.hw_message_setting_alarm_switch_on_pic
                        : R.mipmap.hw_message_setting_alarm_switch_off_pic, shadowOf(marker.getDrawable()).getCreatedFromResId());
            }
            popup.getContentView().findViewById(buttons[i]).performClick();
            current = i;
            AppStart.run(800);
            ImageView strip = activity.findViewById(R.id.lw_main_function_color_list_pic);
            assertEquals(strips[i], shadowOf(strip.getDrawable()).getCreatedFromResId());
            backgrounds.add(shownBackground());
        }
        // Six distinct background colours mean every palette changed the drawn frame, not only the
        // strip icon.
        assertEquals(6, backgrounds.size());
    }

    @Test
    public void emissivityIsSetOnTheCameraAndTheTemperaturesFollow() throws Exception {
        launch(true, true);
        float before = activity.MaxTemperature;
        tap(4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar seekBar = dialog.findViewById(R.id.seekbar_);
        assertEquals(95, seekBar.getProgress());
        // A lower emissivity makes the camera report hotter temperatures, so after confirming, the
        // max must climb by more than 5 degrees.
        seekBar.setProgress(50);
        dialog.findViewById(R.id.confirm_).performClick();
        AppStart.run(800);
        assertEquals(activity.getString(R.string.lw_emissivity_setting_value_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.MaxTemperature > before + 5);
    }

    @Test
    public void emissivityWithoutCameraToastsTheError() throws Exception {
        launch(false, false);
        tap(4);
        // The dialog is confirmed untouched; with no camera the setting fails and the error toast
        // shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_).performClick();
        AppStart.run(100);
        assertEquals(activity.getString(R.string.lw_emissivity_setting_value_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emissivityCancelIsReportedToTheListener() throws Exception {
        launch(false, false);
        boolean[] cancelled = {false};
        // Built directly rather than through the toolbar so its listener can be observed; only
        // onCancel matters here.
        EmissivityDialog dialog = new EmissivityDialog(activity, R.style.Dialog, 0.9f, new EmissivityDialog.EmissivityEvenet() {
            @Override
            public void onConfirm(Float emissivity) {
            }

            @Override
            public void onCancel() {
                cancelled[0] = true;
            }
        });
        dialog.show();
        dialog.findViewById(R.id.cancel_).performClick();
        assertTrue(cancelled[0]);
        // Cancel both reports to the listener and closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void markersAndScaleToggle() throws Exception {
        launch(true, true);
        AdapterView<?> list = activity.findViewById(R.id.lw_main_function_listview);
        // Centre pixel before the centre mark is on, kept for comparison.
        int plainCentre = centrePixel();
        tap(5);
        // The centre-mark icon shows its selected image while the mark is on and returns to the
        // plain one when it is off.
        ImageView centreButton = list.getChildAt(5).findViewById(R.id.lw_main_adapter_function_listview_img);
        assertEquals(R.mipmap.lw_main_function_listview_cursor_sel, shadowOf(centreButton.getDrawable()).getCreatedFromResId());
        int markedCentre = centrePixel();
        assertNotEquals(plainCentre, markedCentre);
        assertEquals(Color.WHITE, markedCentre);
        tap(5);
        assertEquals(R.mipmap.lw_main_function_listview_cursor, shadowOf(centreButton.getDrawable()).getCreatedFromResId());

        tap(6);
        // the max mark sits at the sensor's hot point, turned as the frame is
        Bitmap frame = shown();
        // The sensor's max point (poinMaxX, poinMaxY) lands at column poinMaxY and row height -
        // poinMaxX in the turned frame; the red is the max mark's colour, the same one
        // LWTmperatureView draws below.
        int mark = frame.getPixel(activity.poinMaxY, frame.getHeight() - activity.poinMaxX);
        assertEquals(Color.rgb(230, 30, 30), mark);
        tap(6);

        View scale = activity.findViewById(R.id.lw_main_function_color_list_tem);
        tap(8);
        assertEquals(View.VISIBLE, scale.getVisibility());
        // Eight labels split the range into steps of (max - min) / 8, with the top showing max and
        // the eighth max - 7 steps; with max 36.8 and min 4.1 the step is 4.0875 and the bottom
        // reads 8℃.
        float max = activity.MaxTemperature, step = (max - activity.MinTemperature) / 8;
        TextView top = activity.findViewById(R.id.lw_main_function_color_list_tem1);
        TextView bottom = activity.findViewById(R.id.lw_main_function_color_list_tem8);
        assertEquals(Math.round(max) + "℃", top.getText().toString());
        assertEquals(Math.round(max - step * 7) + "℃", bottom.getText().toString());
        tap(8);
        assertEquals(View.GONE, scale.getVisibility());
    }

    /**
     * Centre pixel of the shown frame, where the centre mark is drawn.
     */
    int centrePixel() {
        Bitmap frame = shown();
        return frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
    }

    @Test
    public void pointTemperatureIsReadAtThatPixel() throws Exception {
        launch(true, true);
        LWAPIManeger manager = LWAPIManeger.getInstance();
        // the scene's background warms down the rows: the centre's row, then one further down
        assertEquals(activity.centerTemperature, manager.getPoinTemp(5, 78), 0.05f);
        // Row 150 is 72 rows below row 78, and the background rises 1/156 degree per row: 72 / 156
        // = 0.46.
        assertEquals(activity.centerTemperature + 0.46f, manager.getPoinTemp(5, 150), 0.1f);
    }

    @Test
    public void decodeHandsOnTheConvertedFrame() throws Exception {
        launch(false, false);
        byte[][] frame = new byte[1][];
        // A dynamic proxy serves as DataCb so that a call to any of its methods is caught; only a
        // byte[] first argument is kept.
        LWAPIManeger.setDataCb((LWAPIManeger.DataCb) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{LWAPIManeger.DataCb.class}, (proxy, method, args) -> {
                    if (args[0] instanceof byte[]) frame[0] = (byte[]) args[0];
                    return null;
                }));
        // A white bitmap at the sensor's 206 x 156 goes through decode, which hands the converted
        // frame to the callback.
        Bitmap white = Bitmap.createBitmap(206, 156, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        LWAPIManeger.getInstance().decode(white);
        // The callback is set through a static method, so it is cleared to keep it out of later
        // tests.
        LWAPIManeger.setDataCb(null);
        // white's luma in the I420 frame
        assertEquals((byte) 235, frame[0][0]);
    }

    @Test
    public void temperatureViewDrawsBothMarkersInside() throws Exception {
        launch(false, false);
        LWTmperatureView view = new LWTmperatureView(activity, null);
        // A 200 x 200 view with max at (190, 190) near the bottom-right corner and min at (4, 4)
        // near the top-left, so both labels must be moved to stay inside.
        view.initWH(200, 200);
        view.layout(0, 0, 200, 200);
        view.setPoin(36.6f, 190, 190, 4.4f, 4, 4);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        assertEquals(Color.rgb(230, 30, 30), bitmap.getPixel(190, 190));
        assertEquals(Color.rgb(30, 90, 230), bitmap.getPixel(4, 4));
        // the max label moved above its point and kept left of the edge, the min label below its point
        assertTrue(whitePixels(bitmap, 100, 120, 200, 185) > 0);
        assertTrue(whitePixels(bitmap, 0, 20, 100, 80) > 0);
    }

    /**
     * Counts pure white pixels in the half-open rectangle from (left, top) up to, but not
     * including, (right, bottom).
     */
    static int whitePixels(Bitmap bitmap, int left, int top, int right, int bottom) {
        int count = 0;
        for (int y = top; y < bottom; y++)
            for (int x = left; x < right; x++)
                if (bitmap.getPixel(x, y) == Color.WHITE) count++;
        return count;
    }
}
