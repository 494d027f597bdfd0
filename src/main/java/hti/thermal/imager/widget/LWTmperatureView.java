/*
 * Draws the high and low temperature markers over an image. Each marker is an icon centered on its
 * point, with the rounded temperature in degrees Celsius as white text near it. setPoin stores
 * both points and values and asks for a redraw at most once every 300 ms. initWH supplies the
 * width and height that keep the labels inside the view, and until it is called both bounds are 0.
 * onDraw reads only these fields.
 */
package hti.thermal.imager.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import hti.thermal.imager.R;
import hti.thermal.imager.manager.HtiApplication;
import hti.thermal.imager.utils.LWUIUtils;

public class LWTmperatureView extends View {

    private int vW, vH;

    private Bitmap maxIcon, minIcon;


    /**
     * Time of the last requested redraw in ms. A value of 0 means none yet, so the first setPoin
     * always redraws.
     */
    private long last_time = 0;
    private Paint mPaint = new Paint();

    public LWTmperatureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        maxIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_indicator_high);
        minIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_indicator_low);
    }

    public void initWH(int w, int h) {
        vH = h;
        vW = w;
    }

    int MaxTem = 0, MinTem = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect fontRect = new Rect();
        Rect rect = new Rect();
        rect.left = (int) (maxPoinX1 - maxIcon.getWidth() / 2.0);
        rect.right = (int) (maxPoinX1 + maxIcon.getWidth() / 2.0);
        rect.top = (int) (maxPoinY1 - maxIcon.getHeight() / 2.0);
        rect.bottom = (int) (maxPoinY1 + maxIcon.getHeight() / 2.0);
        canvas.drawBitmap(maxIcon, null, rect, null);

        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(LWUIUtils.sp2px(HtiApplication.getApplication(), 18));
        String str = MaxTem + "℃";
        mPaint.getTextBounds(str, 0, str.length(), fontRect);

        // The baseline goes two text heights below the icon center, or one height above it when
        // that would pass the bottom. With point y 470, text height 20 and vH 480, 510 is too low,
        // so 450 is used.
        int ty = maxPoinY1 + fontRect.height() * 2;
        if (ty > vH) {
            ty = maxPoinY1 - fontRect.height();
        }


        // The label is centered on the point, then clamped to stay between 0 and vW. At x 5 with a
        // label 60 px wide, -25 becomes 0.
        int tx = (int) (maxPoinX1 - fontRect.width() / 2.0);
        if (tx < 0) {
            tx = 0;
        } else if (fontRect.width() + tx > vW) {
            tx = vW - fontRect.width();
        }
        canvas.drawText(str, tx, ty, mPaint);


        rect.left = (int) (minPoinX2 - minIcon.getWidth() / 2.0);
        rect.right = (int) (minPoinX2 + minIcon.getWidth() / 2.0);
        rect.top = (int) (minPoinY2 - minIcon.getHeight() / 2.0);
        rect.bottom = (int) (minPoinY2 + minIcon.getHeight() / 2.0);
        canvas.drawBitmap(minIcon, null, rect, null);

        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(LWUIUtils.sp2px(HtiApplication.getApplication(), 18));
        str = MinTem + "℃";
        mPaint.getTextBounds(str, 0, str.length(), fontRect);

        ty = minPoinY2 + fontRect.height() * 2;
        if (ty > vH) {
            ty = minPoinY2 - fontRect.height();
        }


        tx = (int) (minPoinX2 - fontRect.width() / 2.0);
        if (tx < 0) {
            tx = 0;
        } else if (fontRect.width() + tx > vW) {
            tx = vW - fontRect.width();
        }
        canvas.drawText(str, tx, ty, mPaint);
    }


    int maxPoinX1 = 0, minPoinX2 = 0;
    int maxPoinY1 = 0, minPoinY2 = 0;

    public void setPoin(float MaxTem, int maxPoin1X, int maxPoin1Y, float MinTem, int minPoin2X, int minPoin2Y) {
        maxPoinX1 = maxPoin1X;
        maxPoinY1 = maxPoin1Y;
        // Math.round on a float gives an int rounded half up, so 36.5 becomes 37 and -0.5 becomes
        // 0.
        this.MinTem = Math.round(MinTem);
        this.MaxTem = Math.round(MaxTem);
        minPoinX2 = minPoin2X;
        minPoinY2 = minPoin2Y;
        // Calls closer than 300 ms to the last redraw still store the new values but request no
        // redraw, so those values appear at the next one. postInvalidate lets this method be
        // called from a non-UI thread.
        long temp_time = System.currentTimeMillis();
        if (last_time == 0) {
            postInvalidate();
            last_time = temp_time;
        } else if (temp_time - last_time >= 300) {
            postInvalidate();
            last_time = temp_time;
        }
    }
}
