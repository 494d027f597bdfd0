package hti.thermal.imager.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import hti.thermal.imager.bean.LWPhotos;
import hti.thermal.imager.bean.TemPoint;
import hti.thermal.imager.config.LWConstant;
import hti.thermal.imager.manager.api.LWCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LWFileUtil {

    public static String getSdCardAbsolutePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * A new video file name under APP_VIDEOS, named by the time: yyyyMMdd-HHmmss.mp4.
     */
    public static String getVideoPath() {
        new File(LWConstant.APP_VIDEOS).mkdirs();
        return LWConstant.APP_VIDEOS + LWDateUtil.getFormatStringDateFromPath(System.currentTimeMillis()) + ".mp4";
    }

    /**
     * Saves the frame as APP_PHOTOS/yyyyMMdd-HHmmss.jpg. With the album's photos temp switch on
     * (the default), the max, min and centre temperatures are drawn at their points. The callback
     * gets the path, or an error when there is no frame or the file can't be written.
     */
    public static void saveBmp(Context context, TemPoint temPoint, Bitmap bitmap, LWCallBack callBack) {
        if (bitmap == null) {
            callBack.error("no frame");
            return;
        }
        Bitmap photo = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (SharePreferenceUtils.getInstance(context).getBoolean("lw_album_photos_temp_checkbox", true)) {
            Canvas canvas = new Canvas(photo);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextSize(10);
            drawPoint(canvas, paint, Color.RED, temPoint.maxTem, temPoint.maxX, temPoint.maxY);
            drawPoint(canvas, paint, Color.BLUE, temPoint.minTem, temPoint.minX, temPoint.minY);
            drawPoint(canvas, paint, Color.WHITE, temPoint.cTem, photo.getWidth() / 2, photo.getHeight() / 2);
        }
        new File(LWConstant.APP_PHOTOS).mkdirs();
        String path = LWConstant.APP_PHOTOS + LWDateUtil.getFormatStringDateFromPath(System.currentTimeMillis()) + ".jpg";
        try (FileOutputStream out = new FileOutputStream(path)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
            callBack.finish(path);
        } catch (IOException e) {
            callBack.error(e.getMessage());
        }
    }

    private static void drawPoint(Canvas canvas, Paint paint, int color, float tem, int x, int y) {
        paint.setColor(color);
        canvas.drawCircle(x, y, 3, paint);
        canvas.drawText(Math.round(tem) + "℃", x + 4, y - 4, paint);
    }

    /**
     * The files of a folder, newest name first; empty when the folder is missing.
     */
    public static List<LWPhotos> getImagesList(File dir) {
        List<LWPhotos> list = new ArrayList<>();
        File[] files = dir.listFiles(File::isFile);
        if (files != null) {
            Arrays.sort(files, Collections.reverseOrder());
            for (File file : files) {
                list.add(new LWPhotos(file.getPath()));
            }
        }
        return list;
    }

    /**
     * A video's length as mm:ss, 00:00 when it can't be read.
     */
    public static String getVideoTime(String path) {
        long ms = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                ms = Long.parseLong(duration);
            }
        } catch (RuntimeException e) {
            LWLogUtils.e("getVideoTime " + e);
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
        long second = ms / 1000;
        return String.format("%02d:%02d", second / 60, second % 60);
    }
}
