/*
 * Records video from the toolbar entry at position 2 and checks the running time label, the
 * blinking record dot, the encoder's output format and the written file. It then checks that
 * destroying the activity mid-recording ends both the file and the blinking.
 * AppStart.registerEncoder is called before each launch, and the file's size is measured in whole
 * frames.
 */
package hti.thermal.imager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lewei.encode.LWH264Encoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import hti.thermal.imager.R;
import hti.thermal.imager.bean.LWPhotos;
import hti.thermal.imager.config.LWConstant;
import hti.thermal.imager.utils.LWFileUtil;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest extends AppTestBase {

    @Test
    public void recordingWritesTheFramesAtTheirSize() throws Exception {
        AppStart.registerEncoder();
        launch(true, true);
        AdapterView<?> list = activity.findViewById(R.id.lw_main_function_listview);
        TextView time = activity.findViewById(R.id.lw_main_record_time);
        View rec = activity.findViewById(R.id.lw_main_record_rec);
        list.performItemClick(list.getChildAt(2), 2, 2);
        AppStart.run(700);
        assertEquals(View.VISIBLE, time.getVisibility());
        // Two samples 500 ms apart must differ, which shows the record dot blinks.
        int recShown = rec.getVisibility();
        AppStart.run(500);
        assertNotEquals(recShown, rec.getVisibility());

        Field codec = LWH264Encoder.class.getDeclaredField("codec");
        codec.setAccessible(true);
        // codec is private, so it is read by reflection from the encoder's single instance.
        MediaFormat format = ((MediaCodec) codec.get(LWH264Encoder.getInstance())).getOutputFormat();
        assertEquals(220, format.getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(160, format.getInteger(MediaFormat.KEY_HEIGHT));

        AppStart.run(1300);
        // About 2.5 s have passed since the start (700 + 500 + 1300 ms), so the label shows one to
        // nine seconds.
        assertTrue(time.getText().toString().matches("00:00:0[1-9]"));
        list.performItemClick(list.getChildAt(2), 2, 2);
        AppStart.run(300);
        assertEquals(View.GONE, time.getVisibility());

        List<LWPhotos> videos = LWFileUtil.getImagesList(new File(LWConstant.APP_VIDEOS));
        File video = new File(videos.get(0).getPath());
        assertTrue(video.getName().matches("\\d{8}-\\d{6}\\.mp4"));
        // each sample is one 220x160 NV12 frame, as the host's encoder passes it on
        int frame = 220 * 160 * 3 / 2;
        assertEquals(0, video.length() % frame);
        assertTrue(video.length() / frame >= 3);
    }

    @Test
    public void closingTheScreenWhileRecordingEndsTheFileAndTheBlinking() throws Exception {
        AppStart.registerEncoder();
        launch(true, true);
        AdapterView<?> list = activity.findViewById(R.id.lw_main_function_listview);
        View rec = activity.findViewById(R.id.lw_main_record_rec);
        list.performItemClick(list.getChildAt(2), 2, 2);
        AppStart.run(1000);
        // Destroyed while still recording.
        controller.pause().stop().destroy();
        controller = null;
        File video = new File(LWFileUtil.getImagesList(new File(LWConstant.APP_VIDEOS)).get(0).getPath());
        // Length right after the destroy; it must not grow afterwards.
        long length = video.length();
        Set<Integer> recShown = new HashSet<>();
        // Six samples 250 ms apart over 1.5 s: a single visibility value among them means the dot
        // has stopped blinking.
        for (int i = 0; i < 6; i++) {
            AppStart.run(250);
            recShown.add(rec.getVisibility());
        }
        assertEquals(1, recShown.size());
        assertTrue(length > 0);
        assertEquals(length, video.length());
    }
}
