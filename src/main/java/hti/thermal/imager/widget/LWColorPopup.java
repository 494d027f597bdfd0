/*
 * Shows a popup of six choices centered above a given view. The choice whose number matches
 * listPosition is marked with an "on" image and the others with an "off" image. Setting the click
 * listener is what builds and shows the popup, so setClickListener must be called to display it.
 * Calling it again builds a new popup that replaces the earlier one in mPopWindow. Tapping any of
 * the six rows passes its number, 1 to 6, to the listener and closes the popup. backgroundAlpha is
 * a separate helper that changes the host window's alpha.
 */
package hti.thermal.imager.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import hti.thermal.imager.R;

public class LWColorPopup {


    private ColorBtnOnClickListener colorBtnOnClickListener;

    /**
     * The listener is stored before showing because the row click handlers built by
     * showPopupWindow call it. Afterwards dismissPopup closes only the most recently shown popup.
     */
    public void setClickListener(ColorBtnOnClickListener clickListener) {
        this.colorBtnOnClickListener = clickListener;
        showPopupWindow();
    }

    private Context context;
    private PopupWindow mPopWindow;
    private View parentView;
    private int popupWidth, popupHeight;

    /**
     * Number of the choice to mark as on. Values outside 1 to 6 leave every row showing the off
     * image.
     */
    int listPosition = 1;


    /**
     * Does nothing when setClickListener has not been called yet, since mPopWindow is then null.
     */
    public void dismissPopup() {
        if (mPopWindow != null) {
            mPopWindow.dismiss();
        }
    }

    public LWColorPopup(Context context, View parentView, int listPosition) {
        this.context = context;
        this.listPosition = listPosition;
        this.parentView = parentView;
    }

    private void showPopupWindow() {

        View contentView = LayoutInflater.from(context).inflate(R.layout.lw_main_color_pop_layout, null);

        // The width fills the parent and the height wraps the content. The final argument makes
        // the window focusable, as the setFocusable call below also does.
        mPopWindow = new PopupWindow(contentView,
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);

        mPopWindow.setContentView(contentView);
        // 设置可以获得焦点
        mPopWindow.setFocusable(true);
        // 设置弹窗内可点击
        mPopWindow.setOutsideTouchable(false);

        // 设置pop关闭监听
        mPopWindow.setOnDismissListener(new poponDismissListener());


        RelativeLayout btn_1 = contentView.findViewById(R.id.lw_main_color_pop_1);
        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorBtnOnClickListener.colorBtnEven(1);
                mPopWindow.dismiss();
            }
        });
        ImageView sel_bth1_iv = contentView.findViewById(R.id.lw_main_color_pop_1_on);
        sel_bth1_iv.setImageResource(R.mipmap.hw_message_setting_alarm_switch_off_pic);

        RelativeLayout btn_2 = contentView.findViewById(R.id.lw_main_color_pop_2);
        btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorBtnOnClickListener.colorBtnEven(2);
                mPopWindow.dismiss();
            }
        });
        ImageView sel_bth2_iv = contentView.findViewById(R.id.lw_main_color_pop_2_on);
        sel_bth2_iv.setImageResource(R.mipmap.hw_message_setting_alarm_switch_off_pic);

        RelativeLayout btn_3 = contentView.findViewById(R.id.lw_main_color_pop_3);
        btn_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorBtnOnClickListener.colorBtnEven(3);
                mPopWindow.dismiss();
            }
        });
        ImageView sel_bth3_iv = contentView.findViewById(R.id.lw_main_color_pop_3_on);
        sel_bth3_iv.setImageResource(R.mipmap.hw_message_setting_alarm_switch_off_pic);


        RelativeLayout btn_4 = contentView.findViewById(R.id.lw_main_color_pop_4);
        btn_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorBtnOnClickListener.colorBtnEven(4);
                mPopWindow.dismiss();
            }
        });
        ImageView sel_bth4_iv = contentView.findViewById(R.id.lw_main_color_pop_4_on);
        sel_bth4_iv.setImageResource(R.mipmap.hw_message_setting_alarm_switch_off_pic);


        RelativeLayout btn_5 = contentView.findViewById(R.id.lw_main_color_pop_5);
        btn_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorBtnOnClickListener.colorBtnEven(5);
                mPopWindow.dismiss();
            }
        });
        ImageView sel_bth5_iv = contentView.findViewById(R.id.lw_main_color_pop_5_on);
        sel_bth5_iv.setImageResource(R.mipmap.hw_message_setting_alarm_switch_off_pic);


        RelativeLayout btn_6 = contentView.findViewById(R.id.lw_main_color_pop_6);
        btn_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorBtnOnClickListener.colorBtnEven(6);
                mPopWindow.dismiss();
            }
        });
        ImageView sel_bth6_iv = contentView.findViewById(R.id.lw_main_color_pop_6_on);
        sel_bth6_iv.setImageResource(R.mipmap.hw_message_setting_alarm_switch_off_pic);

        // All six indicators were set off above, so only the matching one is switched on here.
        // When no case matches, none is on.
        switch (listPosition) {
            case 1:
                sel_bth1_iv.setImageResource(R.mipmap.hw_message_setting_alarm_switch_on_pic);
                break;
            case 2:
                sel_bth2_iv.setImageResource(R.mipmap.hw_message_setting_alarm_switch_on_pic);
                break;
            case 3:
                sel_bth3_iv.setImageResource(R.mipmap.hw_message_setting_alarm_switch_on_pic);
                break;
            case 4:
                sel_bth4_iv.setImageResource(R.mipmap.hw_message_setting_alarm_switch_on_pic);
                break;
            case 5:
                sel_bth5_iv.setImageResource(R.mipmap.hw_message_setting_alarm_switch_on_pic);
                break;
            case 6:
                sel_bth6_iv.setImageResource(R.mipmap.hw_message_setting_alarm_switch_on_pic);
                break;
        }

        // 计算contentView的高宽，使显示位置居中
        contentView.measure(0, 0);
        // The measure call above passed spec 0, which means UNSPECIFIED. These are therefore the
        // content's natural height and width, used only to place the popup.
        popupHeight = contentView.getMeasuredHeight();
        popupWidth = contentView.getMeasuredWidth();

        int[] location = new int[2];
        parentView.getLocationOnScreen(location);
        // The popup is centered on the parent's horizontal middle, with its bottom on the parent's
        // top edge. For a parent at x 100, y 600, width 200 and a popup 120 wide and 80 high, it
        // is shown at x 100+100-60 = 140, y 600-80 = 520.
        mPopWindow.showAtLocation(parentView,
                Gravity.NO_GRAVITY, (location[0] + parentView.getWidth() / 2) - popupWidth / 2,
                location[1] - popupHeight);
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // The context must be an Activity, or this cast throws ClassCastException. An alpha of 1.0
        // is fully opaque, and lower values fade the whole window.
        Activity activity = (Activity) context;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Its onDismiss has no body, so closing the popup triggers no extra work.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
        }
    }

    /**
     * 事件接口
     */

    public interface ColorBtnOnClickListener {
        /**
         * Receives the number, 1 to 6, of the tapped row.
         */
        void colorBtnEven(int code);
    }
}
