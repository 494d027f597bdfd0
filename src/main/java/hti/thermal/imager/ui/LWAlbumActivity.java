/*
 * Album menu screen. Its buttons open the photo grid and the video grid, and a "more" button shows
 * a drop-down popup. The popup is built once, on the first tap. Its rows reuse this activity's
 * onClick: one toggles a persisted "photos temp" flag, and the other opens a folder picker that
 * saves a new workspace and rebuilds the LWConstant paths through HtiApplication. The popup size
 * comes from initData, which onCreate runs before any tap can build the popup.
 */
package hti.thermal.imager.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;

import hti.thermal.imager.R;
import hti.thermal.imager.manager.HtiApplication;
import hti.thermal.imager.utils.SharePreferenceUtils;
import hti.thermal.imager.widget.CommonPopupWindow.CommonPopupWindow;
import hti.thermal.imager.widget.FileSelectDialog;

public class LWAlbumActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backBtn;
    private ImageView photoBtn;
    private ImageView mediaBtn;
    private ImageView remoteMediaBtn;
    private ImageView moreBtn;

    private CommonPopupWindow popupWindow;
    /**
     * Popup width and height in pixels, set once in initData.
     */
    private int popW = 0;
    private int popH = 0;

    private CheckBox photosTempSwitch;

    private FileSelectDialog fileSelectDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lw_album_activty);
        initView();
        initData();
    }

    private void initView() {
        backBtn = findViewById(R.id.lw_album_back_btn);
        photoBtn = findViewById(R.id.lw_album_photos);
        mediaBtn = findViewById(R.id.lw_album_media);
        remoteMediaBtn = findViewById(R.id.lw_album_remote_media);
        moreBtn = findViewById(R.id.lw_album_more);
        backBtn.setOnClickListener(this);
        photoBtn.setOnClickListener(this);
        mediaBtn.setOnClickListener(this);
        remoteMediaBtn.setOnClickListener(this);
        moreBtn.setOnClickListener(this);

    }

    private void initData() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // The popup is one third of the screen width and four thirds as tall as it is wide. On a
        // 1080-pixel-wide screen, popW is 360 and popH is 480.
        popW = (int) (width / 3.0);
        popH = (int) (4.0 / 3.0 * popW);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lw_album_back_btn:
                finish();
                break;
            case R.id.lw_album_photos:
                Intent photo = new Intent(LWAlbumActivity.this, LWPhotoActivity.class);
                startActivity(photo);
                break;
            case R.id.lw_album_media:
                Intent media = new Intent(LWAlbumActivity.this, LWMediaActivity.class);
                startActivity(media);
                break;
            case R.id.lw_album_more:
                // Built only on the first tap and reused afterwards, so the row listeners and the
                // checkbox lookup run once.
                if (popupWindow == null) {
                    popupWindow = new CommonPopupWindow.Builder(this)
                            .setView(R.layout.lw_album_more)
                            .setWidthAndHeight(popW, popH)
                            .setBackGroundLevel(1.0f)
                            .setOutsideTouchable(true)
                            .create();
                    popupWindow.setFocusable(false);
                    popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                    popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    popupWindow.getContentView().findViewById(R.id.lw_album_work_space).setOnClickListener(this);
                    popupWindow.getContentView().findViewById(R.id.lw_album_photos_temp_layout).setOnClickListener(this);
                    photosTempSwitch = popupWindow.getContentView().findViewById(R.id.lw_album_photos_temp_checkbox);
                }
                // Each time the popup opens, the saved flag is read again, defaulting to true, so
                // the checkbox matches the stored state.
                if (!popupWindow.isShowing()) {
                    if (photosTempSwitch != null) {
                        photosTempSwitch.setChecked(SharePreferenceUtils.getInstance(this).getBoolean("lw_album_photos_temp_checkbox", true));
                    }
                    // A negative x offset of popW minus the button width lines up the popup's
                    // right edge with the button's right edge. For example, popW 360 and a
                    // 120-pixel button give -240.
                    popupWindow.showAsDropDown(moreBtn, 0 - (popW - moreBtn.getWidth()), 0);
                }
                break;
            case R.id.lw_album_photos_temp_layout:
                // Tapping the whole row flips the checkbox and saves the new state under the same
                // key that is read when the popup opens.
                if (photosTempSwitch != null) {
                    photosTempSwitch.setChecked(!photosTempSwitch.isChecked());
                    SharePreferenceUtils.getInstance(this).saveBoolean("lw_album_photos_temp_checkbox", photosTempSwitch.isChecked());
                }
                break;
            case R.id.lw_album_work_space:
                // A new dialog is created on every tap of this row.
                fileSelectDialog = new FileSelectDialog(this, R.style.Dialog);
                fileSelectDialog.setOnFileSelectListener(new FileSelectDialog.OnFileSelectListener() {
                    @Override
                    public void onResultPath(String path) {
                        // A path takes effect only when it is non-empty and was saved.
                        // initWorkSpace then rebuilds the photo and video directories, which
                        // gallery screens opened afterwards read when they are created.
                        if (!TextUtils.isEmpty(path)) {
                            if (HtiApplication.saveWorkSpace(path)) {
                                HtiApplication.initWorkSpace();
                            }
                        }
                    }
                });
                fileSelectDialog.show();
                break;
        }
    }


}
