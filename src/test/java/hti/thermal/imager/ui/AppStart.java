package hti.thermal.imager.ui;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbDevice;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.FileOutputStream;
import java.time.Duration;

import hti.thermal.imager.R;
import stubs.UsbCameraShadow;

/**
 * The app's start in its host: plugs the stand-in camera in with permission, mounts external
 * storage, launches MainActivity as the launcher would, runs the main looper for a few seconds,
 * saves a screenshot to target/start-screen.png and prints what the screen shows.
 * Run: mvn -B -ntp test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Lets the app's threads and the main looper run for the given time. */
    static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The host's H.264 encoder, with buffers big enough for a frame; it passes the frames on. */
    static void registerEncoder() {
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(1 << 18, 1 << 18, (in, out) -> out.put(in)));
    }

    @Test
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        registerEncoder();
        UsbDevice camera = UsbCameraShadow.plugIn(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        run(4000);

        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView play = activity.findViewById(R.id.lw_main_play_imageview);
        Bitmap shown = play.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) play.getDrawable()).getBitmap() : null;
        System.out.println("thermal view: " + (shown == null ? "no frame" : shown.getWidth() + "x" + shown.getHeight() + " frame")
                + "; max " + activity.MaxTemperature + " at " + activity.poinMaxX + "," + activity.poinMaxY
                + "; min " + activity.MinTemperature + " at " + activity.poinMinX + "," + activity.poinMinY
                + "; centre " + activity.centerTemperature + "; screenshot target/start-screen.png");
        controller.pause().stop().destroy();
        UsbCameraShadow.unplug(camera);
    }
}
