/*
 * Drives the album, photo, media and player screens under Robolectric after starting MainActivity
 * without a camera. Each step that opens a screen is followed by taking the started Intent from
 * the shadow and building that activity with it. Files are written into the LWConstant folders,
 * which AppTestBase empties before each test. Tests that point those static paths elsewhere put
 * them back. playing() calls the renderer's surface callbacks directly so the player receives its
 * Surface and starts.
 */
package hti.thermal.imager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import hti.thermal.imager.R;
import hti.thermal.imager.config.LWConstant;
import hti.thermal.imager.manager.HtiApplication;
import hti.thermal.imager.utils.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest extends AppTestBase {

    /**
     * mkdirs is needed because the app folder is deleted before each test. The 20 by 10 JPEG also
     * serves as a .mp4 file; video tests register its duration and media info with the shadows
     * separately.
     */
    static File photoFile(String dir, String name) throws Exception {
        new File(dir).mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    <T extends Activity> T next(Activity from, Class<T> type) {
        return started(from, type).get();
    }

    <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        // getNextStartedActivity takes the newest started Intent off the shadow; building with
        // that Intent hands its extras to the new screen, and setup runs it through create, start
        // and resume.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The player opened on the first video of the grid; the host's GL thread has made its surface. */
    ActivityController<LWPlayerActivity> playing() throws Exception {
        // Runs the app first, opens the media grid, waits 300 ms for its loading thread, then
        // clicks item 0 with a null view.
        launch(false, false);
        LWMediaActivity media = Robolectric.buildActivity(LWMediaActivity.class).setup().get();
        AppStart.run(300);
        ((GridView) media.findViewById(R.id.lw_media_gridview)).performItemClick(null, 0, 0);
        ActivityController<LWPlayerActivity> player = started(media, LWPlayerActivity.class);
        // VideoRender uses neither the GL object nor the config, so null works; onSurfaceCreated
        // makes the Surface and calls the player's read callback.
        player.get().renderer.onSurfaceCreated(null, null);
        player.get().renderer.onSurfaceChanged(null, 320, 240);
        // Runs whatever the callback posted to the main looper so the player has prepared before
        // the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    LWAlbumActivity album() throws Exception {
        launch(false, false);
        AdapterView<?> list = activity.findViewById(R.id.lw_main_function_listview);
        // The first row of the main function list opens the album.
        list.performItemClick(list.getChildAt(0), 0, 0);
        return next(activity, LWAlbumActivity.class);
    }

    @Test
    public void albumOpensGridsAndKeepsThePhotosTempSwitch() throws Exception {
        LWAlbumActivity album = album();
        album.findViewById(R.id.lw_album_photos).performClick();
        next(album, LWPhotoActivity.class);
        album.findViewById(R.id.lw_album_media).performClick();
        next(album, LWMediaActivity.class);

        album.findViewById(R.id.lw_album_more).performClick();
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(more.isShowing());
        CheckBox photosTemp = more.getContentView().findViewById(R.id.lw_album_photos_temp_checkbox);
        // The photos-temperature switch starts checked; clicking its row unchecks it and stores
        // false under lw_album_photos_temp_checkbox.
        assertTrue(photosTemp.isChecked());
        more.getContentView().findViewById(R.id.lw_album_photos_temp_layout).performClick();
        assertFalse(photosTemp.isChecked());
        assertFalse(SharePreferenceUtils.getInstance(album).getBoolean("lw_album_photos_temp_checkbox", true));

        album.findViewById(R.id.lw_album_back_btn).performClick();
        assertTrue(album.isFinishing());
    }

    /**
     * Idles the looper, then measures and lays the list out at 400 by 2000 so it creates row
     * views; the row is found by its file_name text. Calling it again after a click lays out the
     * rows for the new folder, and a missing name fails the test.
     */
    TextView row(ListView list, String name) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 400, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.file_name);
            if (text.getText().toString().equals(name)) return text;
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void workSpaceIsChosenAndKeptAfterTheAppStartsAgain() throws Exception {
        // The test changes static paths, so the defaults are kept here and written back at the
        // end.
        String defaultPhotos = LWConstant.APP_PHOTOS, defaultVideos = LWConstant.APP_VIDEOS, defaultFile = LWConstant.APP_FILE;
        File root = Environment.getExternalStorageDirectory();
        File work = new File(root, "Work");
        // Work/Inner and DCIM give the file dialog folders to list at the storage root.
        new File(work, "Inner").mkdirs();
        new File(root, "DCIM").mkdirs();
        LWAlbumActivity album = album();
        album.findViewById(R.id.lw_album_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lw_album_work_space).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listview_);
        row(list, "DCIM");
        // Goes into Work, then Inner, then "..." back up to Work, where Inner shows again;
        // confirming then picks Work, so the photos path becomes Work/Hti-xintai/Photos/.
        row(list, "Work").performClick();
        row(list, "Inner").performClick();
        row(list, "...").performClick();
        row(list, "Inner");
        dialog.findViewById(R.id.file_select_confirm).performClick();
        String expected = work.getPath() + File.separator + "Hti-xintai" + File.separator + "Photos" + File.separator;
        assertEquals(expected, LWConstant.APP_PHOTOS);

        // a new process starts on the defaults, and the app reads the work space back
        LWConstant.APP_PHOTOS = defaultPhotos;
        ((HtiApplication) RuntimeEnvironment.getApplication()).onCreate();
        // After APP_PHOTOS is reset, HtiApplication.onCreate must restore the chosen path from
        // storage, not from the static field.
        assertEquals(expected, LWConstant.APP_PHOTOS);
        LWConstant.APP_PHOTOS = defaultPhotos;
        LWConstant.APP_VIDEOS = defaultVideos;
        LWConstant.APP_FILE = defaultFile;
    }

    @Test
    public void photosGridOpensAPhotoAndDeletesOne() throws Exception {
        photoFile(LWConstant.APP_PHOTOS, "20260101-100000.jpg");
        File newer = photoFile(LWConstant.APP_PHOTOS, "20260101-110000.jpg");
        launch(false, false);
        LWPhotoActivity photos = Robolectric.buildActivity(LWPhotoActivity.class).setup().get();
        AppStart.run(300);
        GridView grid = photos.findViewById(R.id.lw_photo_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // Index 0 opens a photo 20 pixels wide, so the detail screen shows the file at full width.
        grid.performItemClick(null, 0, 0);
        LWPhotoDetialActivity detail = next(photos, LWPhotoDetialActivity.class);
        ImageView image = detail.findViewById(R.id.lw_photo_detial_img);
        assertEquals(20, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // Long-pressing index 0 and confirming deletes the later-named file, so the grid lists it
        // first; 100 ms lets the delete and refresh finish.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.run(100);
        assertFalse(newer.exists());
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void missingVideosFolderShowsAnEmptyGrid() throws Exception {
        // Points the videos folder at one that does not exist; finally sets it back to
        // APP_FILE/Videos/ even if an assertion fails.
        LWConstant.APP_VIDEOS = LWConstant.APP_FILE + File.separator + "Missing" + File.separator;
        try {
            launch(false, false);
            LWMediaActivity media = Robolectric.buildActivity(LWMediaActivity.class).setup().get();
            AppStart.run(300);
            assertEquals(0, ((GridView) media.findViewById(R.id.lw_media_gridview)).getAdapter().getCount());
        } finally {
            LWConstant.APP_VIDEOS = LWConstant.APP_FILE + File.separator + "Videos" + File.separator;
        }
    }

    @Test
    public void videoIsPlayedFromTheGrid() throws Exception {
        // The retriever's duration of 65000 ms shows as 01:05, and the MediaInfo entry lets the
        // shadow player prepare the file.
        File video = photoFile(LWConstant.APP_VIDEOS, "20260101-120000.mp4");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
        LWPlayerActivity player = playing().get();
        assertEquals(video.getName(), ((TextView) player.findViewById(R.id.tv_player_top_title)).getText().toString());
        assertEquals("00:00/01:05", ((TextView) player.findViewById(R.id.tv_player_bottom_time)).getText().toString());
        assertNotNull(player.renderer.getSurface());
        assertTrue(player.mMediaPlayer.isPlaying());
        SeekBar seekBar = player.findViewById(R.id.seekbar_player_play);
        // The seek bar's maximum is the duration in milliseconds.
        assertEquals(65000, seekBar.getMax());

        player.findViewById(R.id.iv_player_play).performClick();
        assertFalse(player.mMediaPlayer.isPlaying());
        player.findViewById(R.id.iv_player_play).performClick();
        assertTrue(player.mMediaPlayer.isPlaying());
        // Switches to split view, then draws one frame by hand with the renderer.
        player.findViewById(R.id.iv_player_splitscreen93).performClick();
        player.renderer.onDrawFrame(null);

        // fromUser true makes the player seek to 30000 ms; 40 seconds of idling then runs past the
        // 65-second end, and completion finishes the screen.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, player.mMediaPlayer.getCurrentPosition(), 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertTrue(player.isFinishing());
    }

    @Test
    public void pausedPlayerStaysPausedAfterTheUserComesBackAndClosesWithATickQueued() throws Exception {
        File video = photoFile(LWConstant.APP_VIDEOS, "20260101-120000.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
        ActivityController<LWPlayerActivity> screen = playing();
        LWPlayerActivity player = screen.get();
        // as on a device, a call in a state the player does not allow fails
        shadowOf(player.mMediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        player.findViewById(R.id.iv_player_play).performClick();
        // A full pause, stop, restart, start and resume must leave a paused video paused.
        screen.pause().stop().restart().start().resume();
        assertFalse(player.mMediaPlayer.isPlaying());
        // the progress timer posts a tick that is still queued when the screen closes
        Thread.sleep(1100);
        // Destroying the screen while a tick is queued, then idling, runs that tick after destroy;
        // the test passes if nothing throws.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void videoThatCannotBePlayedClosesWithAMessage() throws Exception {
        // No MediaInfo is registered for this file, so the shadow player cannot prepare it; the
        // screen then finishes with the lw_video_open_error toast.
        photoFile(LWConstant.APP_VIDEOS, "20260101-130000.mp4");
        LWPlayerActivity player = playing().get();
        assertTrue(player.isFinishing());
        assertEquals(player.getString(R.string.lw_video_open_error), ShadowToast.getTextOfLatestToast());
    }
}
