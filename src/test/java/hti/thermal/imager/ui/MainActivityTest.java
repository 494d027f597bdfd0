/*
 * Drives MainActivity under Robolectric against the UsbCameraShadow camera and checks what reaches
 * the screen. It covers the turned live frame with the scene's max, min and centre temperatures,
 * the open-error toast, and streaming that starts after an attach broadcast and ends after a
 * detach broadcast. It also checks that destroying a streaming activity stops its frames without
 * errors and that a new activity streams again.
 */
package hti.thermal.imager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.UsbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import hti.thermal.imager.R;
import stubs.UsbCameraShadow;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @Test
    public void liveViewShowsTheRotatedFrameAndTheSceneTemperatures() throws Exception {
        launch(true, true);
        Bitmap frame = shown();
        assertNotNull(frame);
        // The shown frame is turned a quarter, so its width is the sensor's 156 rows and its
        // height the 206 columns.
        assertEquals(UsbCameraShadow.ROWS, frame.getWidth());
        assertEquals(UsbCameraShadow.COLS, frame.getHeight());
        assertEquals(36.8f, activity.MaxTemperature, 0.5f);
        // 42 is the warm spot's top row in UsbCameraShadow: its centre row 50 minus the radius 8
        // that the <= 64 test allows.
        assertEquals(42, activity.poinMaxY);
        assertEquals(4.1f, activity.MinTemperature, 0.5f);
        // 150 is the cool spot's fixed column in UsbCameraShadow; only its row drifts.
        assertEquals(150, activity.poinMinX);
        // The background is 22 plus row/156 degrees, so the centre row 78 gives 22.5, inside the
        // 0.5 tolerance.
        assertEquals(22.6f, activity.centerTemperature, 0.5f);
        // turned 270 degrees: the sensor's hot point (x, y) lands at (y, h - 1 - x)
        int hot = frame.getPixel(activity.poinMaxY + 2, frame.getHeight() - 1 - activity.poinMaxX);
        // Frame pixel (5, 5) maps back to sensor column 200, row 5, which is background away from
        // both spots.
        int background = frame.getPixel(5, 5);
        assertTrue(hot != background);
    }

    @Test
    public void cameraWithoutPermissionToastsTheOpenError() throws Exception {
        launch(true, false);
        assertEquals(activity.getString(R.string.lw_main_device_open_error), ShadowToast.getTextOfLatestToast());
        assertNull(shown());
    }

    @Test
    public void noCameraOpensTheScreenWithoutFrames() throws Exception {
        launch(false, false);
        // No toast at all: an absent camera is not reported as an open error.
        assertNull(ShadowToast.getLatestToast());
        assertNull(shown());
    }

    @Test
    public void attachStreamsAndDetachStopsReading() throws Exception {
        launch(false, false);
        // plugIn registers the device with the shadow UsbManager but withholds permission, so no
        // frame may appear yet.
        camera = UsbCameraShadow.plugIn(false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        AppStart.run(600);
        assertNull(shown());
        // the user grants the permission the camera asked for
        camera = UsbCameraShadow.plugIn(true);
        AppStart.run(1500);
        assertNotNull(shown());
        assertEquals(36.8f, activity.MaxTemperature, 0.5f);

        // The detach broadcast alone must stop reading: the shadow is never unplugged, so it would
        // keep serving frames.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        AppStart.run(500);
        // -1 is a sentinel that any frame processed from here on would overwrite; the 500 ms
        // before it let a frame already in flight finish.
        activity.MaxTemperature = -1;
        // 800 ms spans more than seven of the shadow's 110 ms frame times.
        AppStart.run(800);
        assertEquals(-1f, activity.MaxTemperature, 0f);
        // the reader closed the camera it opened: the library's collector and processor have ended
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            assertFalse(thread.getName(), thread.getName().startsWith("Seekware"));
        }
    }

    @Test
    public void closingTheStreamingScreenStopsItsFramesAndANewScreenStreamsAgain() throws Exception {
        launch(true, true);
        MainActivity closed = activity;
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions on other threads are collected in thrown so the test can require
        // that none occurred.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            // Takes the activity through pause, stop and destroy, as closing the screen does.
            controller.pause().stop().destroy();
            AppStart.run(500);
            // Same sentinel as in the detach test, set on the closed activity.
            closed.MaxTemperature = -1;
            AppStart.run(800);
            assertEquals(-1f, closed.MaxTemperature, 0f);
            assertEquals(List.of(), thrown);

            // A second activity must open the camera again and stream; activity now refers to it.
            launch(false, true);
            assertNotNull(shown());
            assertEquals(36.8f, activity.MaxTemperature, 0.5f);
        } finally {
            // Restores the previous handler so later tests keep it.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
