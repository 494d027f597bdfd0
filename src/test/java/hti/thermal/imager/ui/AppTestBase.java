/*
 * Gives UI tests a fresh start and shared launch and teardown. newProcess waits for frame reader
 * threads from the last test, clears two singletons by reflection, mounts external storage and
 * deletes the app folder. launch builds MainActivity, optionally after plugging in a camera, and
 * lets it run 1.5 seconds; tearDown destroys the activity and unplugs the camera. shown returns
 * the thermal view's bitmap, or null.
 */
package hti.thermal.imager.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbDevice;
import android.os.Environment;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import hti.thermal.imager.R;
import hti.thermal.imager.config.LWConstant;
import hti.thermal.imager.manager.api.LWAPIManeger;
import hti.thermal.imager.utils.SharePreferenceUtils;
import stubs.UsbCameraShadow;

/** Launches MainActivity as the app's start does, with or without the stand-in camera. */
public abstract class AppTestBase {
    /**
     * Set by launch; left null when a test never calls it, which tearDown checks before using
     * them.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    UsbDevice camera;

    /**
     * A new app process on fresh storage: the last process's frame readers, which the host stopped
     * when it ended that app, have finished; the app's singletons start empty, its folder is gone.
     */
    @Before
    public void newProcess() throws ReflectiveOperationException, InterruptedException {
        // join has no timeout, so this waits until every such thread from the last test has ended.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof LWAPIManeger.SeekGetImageThread || thread instanceof LWAPIManeger.SeekHandlerBitmapThread) {
                thread.join();
            }
        }
        // Sets each class's private static mInstance to null so the next getInstance builds a new
        // object; the field name must match the classes.
        for (Class<?> singleton : new Class<?>[]{LWAPIManeger.class, SharePreferenceUtils.class}) {
            Field instance = singleton.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Deletes the whole app folder so files from earlier tests do not appear in grids.
        delete(new File(LWConstant.APP_FILE));
    }

    /**
     * listFiles returns null for a plain file or a missing path, so those are just deleted; failed
     * deletes are ignored.
     */
    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        if (camera != null) UsbCameraShadow.unplug(camera);
    }

    MainActivity launch(boolean withCamera, boolean permitted) throws InterruptedException {
        // The camera is plugged in before the activity is built so the app finds it at start.
        if (withCamera) camera = UsbCameraShadow.plugIn(permitted);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        AppStart.run(1500);
        return activity;
    }

    Bitmap shown() {
        ImageView play = activity.findViewById(R.id.lw_main_play_imageview);
        return play.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) play.getDrawable()).getBitmap() : null;
    }
}
