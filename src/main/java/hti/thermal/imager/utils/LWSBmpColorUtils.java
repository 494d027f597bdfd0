package hti.thermal.imager.utils;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageView;

public class LWSBmpColorUtils {

    public static Bitmap imageScale(Bitmap bitmap, int dstWidth, int dstHeight) {
        return Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
    }

    /**
     * Cuts the thermal picture to the shape of the view that shows it.
     */
    public static Bitmap shearBitmapBySeek(ImageView view, Bitmap bitmap) {
        return shearToView(view, bitmap);
    }

    /**
     * Cuts the camera picture to the shape of the view that shows it.
     */
    public static Bitmap shearBitmapByCamera(ImageView view, Bitmap bitmap) {
        return shearToView(view, bitmap);
    }

    /**
     * The centre part of the bitmap with the view's width to height ratio; null when the view has
     * no size yet or there is no bitmap.
     */
    private static Bitmap shearToView(ImageView view, Bitmap bitmap) {
        if (view == null || bitmap == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float ratio = (float) view.getWidth() / view.getHeight();
        if ((float) w / h > ratio) {
            int cw = Math.max(1, Math.round(h * ratio));
            return Bitmap.createBitmap(bitmap, (w - cw) / 2, 0, cw, h);
        }
        int ch = Math.max(1, Math.round(w / ratio));
        return Bitmap.createBitmap(bitmap, 0, (h - ch) / 2, w, ch);
    }

    public static Rect getTextRect(Paint paint, String text) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }
}
