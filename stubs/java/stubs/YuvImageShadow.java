/*
 * Converts the rectangle's NV21 bytes to RGB and JPEG-encodes them through Bitmap; unlike
 * YuvImage, it ignores the image's format and strides, treating each row as width bytes.
 */
package stubs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/**
 * Stand-in for the host's JPEG compression of a YuvImage, which Robolectric lacks (it always
 * answers false): the NV21 pixels of the rectangle become RGB and go through Bitmap's JPEG encoder.
 */
@Implements(YuvImage.class)
public class YuvImageShadow {
    @RealObject
    private YuvImage real;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        byte[] yuv = real.getYuvData();
        int width = real.getWidth();
        int chroma = width * real.getHeight();
        int[] pixels = new int[rect.width() * rect.height()];
        for (int y = 0; y < rect.height(); y++) {
            for (int x = 0; x < rect.width(); x++) {
                int px = rect.left + x, py = rect.top + y;
                int luma = (yuv[py * width + px] & 0xFF) - 16;
                int uv = chroma + (py / 2) * width + (px / 2) * 2;
                int v = (yuv[uv] & 0xFF) - 128, u = (yuv[uv + 1] & 0xFF) - 128;
                pixels[y * rect.width() + x] = Color.rgb(clamp(1.164f * luma + 1.596f * v),
                        clamp(1.164f * luma - 0.813f * v - 0.391f * u), clamp(1.164f * luma + 2.018f * u));
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
