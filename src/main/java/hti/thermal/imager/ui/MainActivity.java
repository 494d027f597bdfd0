/*
 * Main thermal-camera screen. LWAPIManeger pushes each thermal frame and its temperature
 * statistics into onFrameRecv, which stores them in fields and starts BitmapHandlerThread. That
 * thread repeatedly rotates the latest frame, draws the max/min/center markers, crops it when the
 * camera overlay is on, and posts GET_DEV_IMAGE_WHAT so uiHandler shows the result and refreshes
 * the eight-step scale. When the overlay is on, CameraHelperDex preview frames reach
 * onPreviewFrame, and CameraFrameThread turns them into bitmaps for uiHandler to display. The
 * bottom list toggles the flags these threads read, mHandler drives the blinking record timer, and
 * onDestroy stops everything before dropping uiHandler.
 */
package hti.thermal.imager.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elbenex.Seekware.Seekware;

import hti.thermal.imager.R;
import hti.thermal.imager.adapter.LWFunctionListViewAdapter;
import hti.thermal.imager.bean.TemPoint;
import hti.thermal.imager.config.LWConstant;
import hti.thermal.imager.manager.api.LWAPIManeger;
import hti.thermal.imager.manager.api.LWCallBack;
import hti.thermal.imager.utils.CameraHelperDex;
import hti.thermal.imager.utils.LWDateUtil;
import hti.thermal.imager.utils.LWFileUtil;
import hti.thermal.imager.utils.LWLogUtils;
import hti.thermal.imager.utils.LWSBmpColorUtils;
import hti.thermal.imager.utils.LWUIUtils;
import hti.thermal.imager.widget.EmissivityDialog;
import hti.thermal.imager.widget.LWColorPopup;
import hti.thermal.imager.widget.LWHorizontalListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity implements LWAPIManeger.DataCb, View.OnClickListener, CameraHelperDex.CallBack {


    /**
     * 红外数据回调处理线程
     */
    private BitmapHandlerThread bitmapHandlerThread;
    /**
     * Set to the current time when recording starts and back to 0 when it stops; the
     * REFRESH_RECORD_VIDEO_WHAT case subtracts it from the current time to get the elapsed time it
     * shows.
     */
    private long start_record_time = 0;

    //数据采集
    private byte[] rawImage;
    /**
     * Replaced with a new stream for every camera frame that CameraFrameThread converts, so no
     * JPEG bytes carry over between frames.
     */
    private ByteArrayOutputStream baos;
    /**
     * Written by CameraFrameThread and read on the UI thread when SHOW_CAMERA_IMAGE_WHAT is
     * handled.
     */
    private Bitmap mCameraBitmap;

    /**
     * Last emissivity reported with a thermal frame; only the value present when the emissivity
     * dialog is first built is passed to it, because the dialog is then reused.
     */
    private float emissivity;
    private RelativeLayout mCameraViewLayout;

    private ImageView mCameraView;
    private ImageView mPlayImageView;
    private LWColorPopup mLWColorPopup;
    private ImageView color_list_pic;
    private ImageView mTemUpBtn, mTemDownBtn;
    private TextView mTemTxt, recordTime, recordRec;
    private EmissivityDialog emissivityDialog;
    private RelativeLayout mTemLayout;
    private LinearLayout mTemListLayout;
    private TextView temListT1, temListT2, temListT3, temListT4, temListT5, temListT6, temListT7,
            temListT8;
    private ImageView cameraChangeBtn;
    /**
     * 摄像头绘制
     */
    private SurfaceView mCameraVideoView;
    /**
     * Message codes for mHandler, which runs only the recording indicator; they are separate from
     * the uiHandler codes below.
     */
    private static final int START_RECORD_VIDEO_WHAT = 0x01;
    private static final int END_RECORD_VIDEO_WHAT = 0x02;
    private static final int REFRESH_RECORD_VIDEO_WHAT = 0x03;

    //状态位
    private int currentCameraType = -1;
    /**
     * Compared against the type argument in openCamera; any other value makes it return null.
     */
    private static final int FRONT = 1;  //前置
    private static final int BACK = 2;    //后置
    /**
     * cameraView is read by BitmapHandlerThread to decide whether to crop thermal frames to
     * mPlayImageView; temListView mirrors the visibility of the temperature scale.
     */
    private boolean cameraView = false, temView = false, temListView = false;

    /**
     * Palette index handed to LWColorPopup. It starts at 4, which the popup callback maps to the
     * rainbow picture and the SPECTRA lookup, the same picture initView shows at start.
     */
    private int colorPosition = 4;

    //data config
    private boolean maxMinBtn = false, centerViewBtn = false, nomalBtn = false;

    /**
     * Adjusted in steps of 1 by the up/down buttons with no lower or upper bound; only mTemTxt
     * displays it.
     */
    private int mTem = 20;

    /**
     * Public, like DEVICE_DETACHED, so code outside this class can use it; uiHandler shows
     * msg.obj, cast to String, as a short toast.
     */
    public static final int toastMsg = 1553;

    /**
     * Codes handled by uiHandler; takephotoSuc and takephotoFail come from the photo save
     * callbacks, GET_DEV_IMAGE_WHAT from BitmapHandlerThread and SHOW_CAMERA_IMAGE_WHAT from
     * CameraFrameThread.
     */
    private static final int RefreshImage = 1550;
    private static final int takephotoFail = 1552; //拍照失败
    private static final int takephotoSuc = 1551; //拍照成功
    public static final int DEVICE_DETACHED = 1554; //设备拔出
    private static final int GET_DEV_IMAGE_WHAT = 1555; //显示热成像视图
    private static final int SHOW_CAMERA_IMAGE_WHAT = 1556; //显示相机图片

    /**
     * 摄像头数据处理线程
     */
    private CameraFrameThread cameraFrameThread;
    /**
     * 采集数据
     */
    private Bitmap thermalBitmap, lastBitmap;//红外图

    //底部列表
    private LWHorizontalListView mFunctionListView;
    private LWFunctionListViewAdapter mFunctionAdapter;
    /**
     * Released in onDestroy only when it is non-null, with its preview callback cleared first.
     */
    private Camera camera;
    /**
     * Drives the SurfaceView preview and calls back into onPreviewFrame; exchangeCamera switches
     * cameras and getCameradirection selects the rotation CameraFrameThread applies.
     */
    private CameraHelperDex mCameraHelperDex;
    /**
     * Recording indicator. START shows the timer and REC label and schedules the first refresh 500
     * ms later. Each REFRESH writes the elapsed time, flips the REC label visibility and schedules
     * itself again, so the label blinks with a period of one second. END hides both views, resets
     * the text and cancels the pending refresh.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_RECORD_VIDEO_WHAT:
                    recordTime.setVisibility(View.VISIBLE);
                    recordRec.setVisibility(View.VISIBLE);
                    mHandler.sendEmptyMessageDelayed(REFRESH_RECORD_VIDEO_WHAT, 500);
                    break;
                case REFRESH_RECORD_VIDEO_WHAT:
                    // Removing any pending refresh before posting a new one keeps exactly one
                    // refresh queued, even if START arrives twice.
                    mHandler.removeMessages(REFRESH_RECORD_VIDEO_WHAT);
                    int state = recordRec.getVisibility();
                    // Example: when recording started 65,000 ms ago, the difference of 65000 is
                    // formatted by LWDateUtil for display.
                    recordTime.setText(LWDateUtil.longTime2HHmmss(System.currentTimeMillis() - start_record_time));
                    if (state == View.VISIBLE) {
                        recordRec.setVisibility(View.GONE);
                    } else {
                        recordRec.setVisibility(View.VISIBLE);
                    }
                    mHandler.sendEmptyMessageDelayed(REFRESH_RECORD_VIDEO_WHAT, 500);
                    break;
                case END_RECORD_VIDEO_WHAT:
                    recordRec.setVisibility(View.GONE);
                    recordTime.setVisibility(View.GONE);
                    recordTime.setText("00:00:00");
                    mHandler.removeMessages(REFRESH_RECORD_VIDEO_WHAT);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Created by the no-argument Handler constructor during activity construction, so it is bound
     * to the main looper; both worker threads and the photo callbacks post here to touch views.
     */
    private Handler uiHandler = new Handler() { //主线程，UI线程
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case takephotoSuc: //拍照成功
                    LWUIUtils.showToast(MainActivity.this, getResources().getString(R.string.lw_main_take_photo_suc));
                    break;
                case takephotoFail: //拍照失败
                    LWUIUtils.showToast(MainActivity.this, getResources().getString(R.string.lw_main_take_photo_fail));
                    break;
                case toastMsg:
                    Toast.makeText(MainActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case DEVICE_DETACHED: //设备拔出的消息
                    // After the thread is stopped and the field is cleared, the next onFrameRecv
                    // call starts a new processing thread.
                    if (bitmapHandlerThread != null) { //关闭处理Bitmap线程
                        bitmapHandlerThread.stopRun();
                        bitmapHandlerThread = null;
                    }
                    break;
                case GET_DEV_IMAGE_WHAT:
                    // This local shadows the mTem field and holds one eighth of the max–min range.
                    // The labels step down from the maximum, and the last one is max minus 7
                    // steps, so the minimum itself is not labeled. Example: max 40, min 8 gives a
                    // step of 4 and the labels 40, 36, 32, 28, 24, 20, 16, 12.
                    float mTem = (MaxTemperature - MinTemperature) / 8;
                    temListT1.setText(Math.round(MaxTemperature) + "℃");
                    temListT2.setText(Math.round(MaxTemperature - mTem) + "℃");
                    temListT3.setText(Math.round(MaxTemperature - mTem * 2) + "℃");
                    temListT4.setText(Math.round(MaxTemperature - mTem * 3) + "℃");
                    temListT5.setText(Math.round(MaxTemperature - mTem * 4) + "℃");
                    temListT6.setText(Math.round(MaxTemperature - mTem * 5) + "℃");
                    temListT7.setText(Math.round(MaxTemperature - mTem * 6) + "℃");
                    temListT8.setText(Math.round(MaxTemperature - mTem * 7) + "℃");
                    // lastBitmap is the most recent frame published by BitmapHandlerThread; when
                    // several posts arrive together, they all show whichever frame is current.
                    if(lastBitmap != null&&mPlayImageView!=null){
                        mPlayImageView.setImageBitmap(lastBitmap);
                    }
                    break;
                case SHOW_CAMERA_IMAGE_WHAT: //显示相机图片
                    if (mCameraBitmap != null) {
                        mCameraView.setImageBitmap(mCameraBitmap);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The manager receives uiHandler and this activity as its data callback before the views are
     * created. This is workable because onFrameRecv only stores fields, and handler messages are
     * processed only after onCreate returns, when initView has run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        LWAPIManeger.getInstance().init(0, uiHandler);  //ui Handler 用于设备分离
        LWAPIManeger.setDataCb(this);  //设置接口回调
        initView();
        requestPermissions();
    }

    /**
     * The order matters. Stopping an active recording first lets the manager finish the file.
     * Clearing the data callback stops new frames from restarting the thread. The camera and
     * camera thread are stopped next, and the bitmap thread is joined before uiHandler is set to
     * null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Recording_now) {
            takeRecord(); //结束录像，视频文件写完整
        }
        mHandler.removeCallbacksAndMessages(null); //停止录像计时的刷新
        LWAPIManeger.setDataCb(null); //不再接收红外数据
        if (camera != null) { //判断摄像头是否是开着的，关闭
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();  //关闭相机
            camera = null;
        }
        if (cameraFrameThread != null) {
            cameraFrameThread.stopRun(); //停止摄像头处理的线程
            cameraFrameThread = null;
        }
        if (bitmapHandlerThread != null) {
            bitmapHandlerThread.stopRun(); //停止红外数据处理线程
            try {
                bitmapHandlerThread.join(); //等待正在进行的一轮处理结束，它不再向uiHandler发消息
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            bitmapHandlerThread = null;
        }
        uiHandler = null; //把Handler停止掉
    }


    /**
     * 初始化列表及其按钮点击事件
     */
    public void initView() {
        // Marker icons are decoded once here and scaled into place by drawTemp on every frame.
        maxIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_indicator_high);
        minIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_indicator_low);
        centerIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_indicator_center);
        //底部布局
        mCameraViewLayout = findViewById(R.id.lw_main_camera_layout);
        //相机内容
        mCameraView = findViewById(R.id.lw_main_video_image);
        mCameraVideoView = findViewById(R.id.lw_main_camera_surface_view);
        //录屏
        recordRec = findViewById(R.id.lw_main_record_rec);
        recordTime = findViewById(R.id.lw_main_record_time);
        //色值
        color_list_pic = findViewById(R.id.lw_main_function_color_list_pic);
        // Matches the starting colorPosition of 4, which corresponds to the rainbow palette.
        color_list_pic.setImageResource(R.mipmap.lw_main_function_color_list_rainbow);
        //视频播放
        mPlayImageView = findViewById(R.id.lw_main_play_imageview);
        mPlayImageView.setScaleType(ImageView.ScaleType.FIT_XY);//拉伸，进行覆盖
        //温度选择
        mTemLayout = findViewById(R.id.lw_main_temperature_layout);
        mTemLayout.setVisibility(View.GONE);
        mTemUpBtn = findViewById(R.id.lw_main_temperature_img_up);
        mTemUpBtn.setOnClickListener(this);
        mTemDownBtn = findViewById(R.id.lw_main_temperature_img_down);
        mTemDownBtn.setOnClickListener(this);
        mTemTxt = findViewById(R.id.lw_main_temperature_txt);
        mTemTxt.setText(mTem + "℃");
        //温度列表
        mTemListLayout = findViewById(R.id.lw_main_function_color_list_tem);
        mTemListLayout.setVisibility(View.GONE);
        temListT1 = findViewById(R.id.lw_main_function_color_list_tem1);
        temListT2 = findViewById(R.id.lw_main_function_color_list_tem2);
        temListT3 = findViewById(R.id.lw_main_function_color_list_tem3);
        temListT4 = findViewById(R.id.lw_main_function_color_list_tem4);
        temListT5 = findViewById(R.id.lw_main_function_color_list_tem5);
        temListT6 = findViewById(R.id.lw_main_function_color_list_tem6);
        temListT7 = findViewById(R.id.lw_main_function_color_list_tem7);
        temListT8 = findViewById(R.id.lw_main_function_color_list_tem8);
        //切换摄像头
        cameraChangeBtn = findViewById(R.id.lw_main_camera_change_btn);
        cameraChangeBtn.setOnClickListener(this);

        // Registering this activity as the callback routes preview frames to onPreviewFrame and
        // captures to onTakePic.
        mCameraHelperDex = new CameraHelperDex(this, mCameraVideoView);
        mCameraHelperDex.addCallBack(this);
        //列表
        initListView();
    }

    /**
     * 按类型（前置/后置）打开摄像头
     */
    private Camera openCamera(int type) {
        // All cameras are scanned; when several face the same way, the highest index wins.
        // currentCameraType is updated even when no matching camera exists, and the method then
        // returns null. Camera.open throws a RuntimeException if the camera cannot be opened.
        int frontIndex = -1;
        int backIndex = -1;
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int cameraIndex = 0; cameraIndex < cameraCount; cameraIndex++) {
            Camera.getCameraInfo(cameraIndex, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontIndex = cameraIndex;
            } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backIndex = cameraIndex;
            }
        }
        currentCameraType = type;
        if (type == FRONT && frontIndex != -1) {
            return Camera.open(frontIndex);
        } else if (type == BACK && backIndex != -1) {
            return Camera.open(backIndex);
        }
        return null;
    }

    /**
     * 切换摄像头
     */
    private void changeCamera() throws IOException {
        //关闭摄像头数据处理
        if (cameraFrameThread != null) {
            // The old thread still holds frame data and the Camera it came from; stopping it and
            // clearing the field makes the first frame from the switched camera start a fresh
            // thread through onPreviewFrame.
            cameraFrameThread.stopRun();  //停止线程
            cameraFrameThread = null;
        }
        //重新开启摄像头
        mCameraHelperDex.exchangeCamera();
    }

    /**
     * 底部列表
     */
    private void initListView() {
        // Item positions map to features in the switch below; position 7 has no case and does
        // nothing. setSelNumber takes a single index, so turning any feature off clears the
        // highlight to -1 even if another feature is still on.
        mFunctionListView = findViewById(R.id.lw_main_function_listview);
        mFunctionAdapter = new LWFunctionListViewAdapter(this, 0);
        mFunctionListView.setAdapter(mFunctionAdapter);
        mFunctionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                switch (position) {
                    case 0://相册进入
                        Intent intent = new Intent(MainActivity.this, LWAlbumActivity.class);
                        startActivity(intent);
                        break;
                    case 1://拍照
                        takePhoto();
                        break;
                    case 2://录屏
                        takeRecord();
                        break;
                    case 3://色彩值
                        // A new popup is built for each tap and opened on the current
                        // colorPosition.
                        mLWColorPopup = new LWColorPopup(MainActivity.this, mFunctionListView, colorPosition);
                        mLWColorPopup.setClickListener(new LWColorPopup.ColorBtnOnClickListener() {
                            @Override
                            public void colorBtnEven(int Pos) {
                                // Stored before the switch, so a position outside 1–6 is still
                                // remembered even though neither the picture nor the stream
                                // changes.
                                colorPosition = Pos;
                                switch (Pos) {

                                    case 1:
                                        color_list_pic.setImageResource(R.mipmap.lw_main_function_color_list_white_heat);
                                        LWAPIManeger.getInstance().reSetStream(Seekware.feature.COLOR_LUT, Seekware.colorLut.WHITE);
                                        break;
                                    case 2:
                                        color_list_pic.setImageResource(R.mipmap.lw_main_function_color_list_black_heat);
                                        LWAPIManeger.getInstance().reSetStream(Seekware.feature.COLOR_LUT, Seekware.colorLut.BLACK);
                                        break;
                                    case 3:
                                        color_list_pic.setImageResource(R.mipmap.lw_main_function_color_list_iron_red);
                                        LWAPIManeger.getInstance().reSetStream(Seekware.feature.COLOR_LUT, Seekware.colorLut.IRON);
                                        break;
                                    case 4:
                                        color_list_pic.setImageResource(R.mipmap.lw_main_function_color_list_rainbow);
                                        LWAPIManeger.getInstance().reSetStream(Seekware.feature.COLOR_LUT, Seekware.colorLut.SPECTRA);
                                        break;
                                    case 5:
                                        color_list_pic.setImageResource(R.mipmap.lw_main_function_color_list_north_pole);
                                        LWAPIManeger.getInstance().reSetStream(Seekware.feature.COLOR_LUT, Seekware.colorLut.AMBER);
                                        break;
                                    case 6:
                                        color_list_pic.setImageResource(R.mipmap.lw_main_function_color_list_lava);
                                        LWAPIManeger.getInstance().reSetStream(Seekware.feature.COLOR_LUT, Seekware.colorLut.GLORY);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        break;
                    case 4://发射率
                        // Built lazily once and then reused, so later taps only show it again.
                        if (emissivityDialog == null) {
                            emissivityDialog = new EmissivityDialog(MainActivity.this, R.style.Dialog, emissivity, new EmissivityDialog.EmissivityEvenet() {
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onConfirm(Float value) {
                                    // A null value is ignored; otherwise the boolean returned by
                                    // setEmissivity selects the success or error message.
                                    if (value != null) {
                                        if (LWAPIManeger.getInstance().setEmissivity(value)) {
                                            toastMsg(R.string.lw_emissivity_setting_value_success);
                                        } else {
                                            toastMsg(R.string.lw_emissivity_setting_value_error);
                                        }
                                    }
                                }
                            });
                        }
                        if (!emissivityDialog.isShowing()) {
                            emissivityDialog.show();
                        }
                        break;
                    case 5://显示中心
                        // The isDraw flags are read by drawTemp on the processing thread, so a
                        // toggle takes effect on the next frame it draws.
                        if (centerViewBtn) {//显示情况
                            centerViewBtn = false;
                            isDrawCenterTemp = false;
                            mFunctionAdapter.setSelNumber(-1);
                        } else {
                            centerViewBtn = true;
                            isDrawCenterTemp = true;
                            mFunctionAdapter.setSelNumber(5);
                        }
                        break;
                    case 6://最值
                        if (maxMinBtn) {
                            maxMinBtn = false;
                            isDrawMaxMinTemp = false;
                            mFunctionAdapter.setSelNumber(-1);
                        } else {
                            maxMinBtn = true;
                            isDrawMaxMinTemp = true;
                            mFunctionAdapter.setSelNumber(6);
                        }
                        break;
                    case 8://显示排版
                        if (temListView) {
                            temListView = false;
                            mFunctionAdapter.setSelNumber(-1);
                            mTemListLayout.setVisibility(View.GONE);
                        } else {
                            temListView = true;
                            mFunctionAdapter.setSelNumber(8);
                            mTemListLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 9://显示视频
                        // Turning the overlay off hides both views and stops the camera thread.
                        // Turning it on only shows the views; the thread is recreated by
                        // onPreviewFrame when the next preview frame arrives.
                        if (cameraView) {
                            cameraView = false;
                            mFunctionAdapter.setSelNumber(-1);
                            mCameraVideoView.setVisibility(View.GONE);
                            mCameraViewLayout.setVisibility(View.GONE);
                            if (cameraFrameThread != null) {
                                cameraFrameThread.stopRun();
                                cameraFrameThread = null;
                            }
                        } else {
                            cameraView = true;
                            mFunctionAdapter.setSelNumber(9);
                            mCameraViewLayout.setVisibility(View.VISIBLE);
                            mCameraVideoView.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The temperature buttons change mTem by one per tap with no limits.
        switch (view.getId()) {
            case R.id.lw_main_camera_change_btn://切换摄像头
                try {
                    changeCamera();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.lw_main_temperature_img_down:
                mTem--;
                mTemTxt.setText(mTem + "℃");
                break;
            case R.id.lw_main_temperature_img_up:
                mTem++;
                mTemTxt.setText(mTem + "℃");
                break;
            default:
                break;
        }
    }

    /**
     * Tracks whether a recording is running; takeRecord flips it and onDestroy reads it to stop an
     * active recording.
     */
    private boolean Recording_now = false;

    /**
     * 开启录屏
     */
    private void takeRecord() {
        // The same LWAPIManeger.takeRecord call is made in both branches, so the start/stop choice
        // is tracked only by Recording_now. Every start and stop must go through this method to
        // keep the indicator and the manager in step.
        if (!Recording_now) {
            mFunctionAdapter.setSelNumber(2);
            Recording_now = true;
            start_record_time = System.currentTimeMillis();
            mHandler.sendEmptyMessage(START_RECORD_VIDEO_WHAT);

        } else {
            start_record_time = 0;
            Recording_now = false;
            mFunctionAdapter.setSelNumber(-1);
            mHandler.sendEmptyMessage(END_RECORD_VIDEO_WHAT);
        }
        LWAPIManeger.getInstance().takeRecord();
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        //文件时间：拍照
        String formatDate = LWDateUtil.getFormatStringDateFromPath(System.currentTimeMillis());
        // The file name comes from the current time. The saved image is thermalBitmap, the latest
        // unrotated frame without overlays, and a TemPoint holds the statistics that arrived with
        // it.
        File filePath = new File(LWConstant.APP_PHOTOS + formatDate + ".jpg");
        TemPoint temPoint = new TemPoint();
        temPoint.cTem = centerTemperature;
        temPoint.maxTem = MaxTemperature;
        temPoint.maxX = poinMaxX;
        temPoint.maxY = poinMaxY;
        temPoint.minTem = MinTemperature;
        temPoint.minX = poinMinX;
        temPoint.minY = poinMinY;
        // Both outcomes post to uiHandler, so the toast is shown on the main thread whatever
        // thread LWFileUtil calls back on.
        LWFileUtil.saveBmp(this, temPoint, thermalBitmap, new LWCallBack() {
            @Override
            public void finish(Object bean) {
                Message msg = uiHandler.obtainMessage();
                msg.what = takephotoSuc;
                uiHandler.sendMessage(msg);
            }

            @Override
            public void error(Object error) {
                Message msg = uiHandler.obtainMessage();
                msg.what = takephotoFail;
                uiHandler.sendMessage(msg);
            }
        });
    }

    @Override
    public void onDevice(boolean b) {

    }

    @Override
    public void onOpen(boolean b) {

    }

    @Override
    public void onFrameRecv(byte[] data, int width, int height, long timestamp) {
        LWLogUtils.e("onFrameRecv width=" + width + ",height=" + height);
    }

    /**
     * Latest statistics from onFrameRecv, with coordinates in the unrotated frame; drawTemp maps
     * them into the rotated image. centerTemperature starts at -1000 until the first frame
     * arrives.
     */
    float MaxTemperature = 0;
    int poinMaxX = 0;
    int poinMaxY = 0;
    float MinTemperature = 0;
    int poinMinX = 0;
    int poinMinY = 0;
    float centerTemperature = -1000;

    /**
     * Called by the manager for each processed thermal frame. It only copies the statistics and
     * the bitmap into fields shared with the processing thread and starts that thread on the first
     * frame, or on the first frame after a detach cleared it.
     */
    @Override
    public void onFrameRecv(Bitmap bmp, int width, int height, long timestamp, float MaxTemperature,
                            int poinMaxX, int poinMaxY, float MinTemperature, int poinMinX, int poinMinY,
                            float cenTemperature, float mEmissivity) {
        this.MaxTemperature = MaxTemperature;
        this.poinMaxX = poinMaxX;
        this.poinMaxY = poinMaxY;
        this.MinTemperature = MinTemperature;
        this.poinMinX = poinMinX;
        this.poinMinY = poinMinY;
        this.centerTemperature = cenTemperature;
        this.emissivity = mEmissivity;
        this.thermalBitmap = bmp;
        if (bitmapHandlerThread == null) {
            bitmapHandlerThread = new BitmapHandlerThread();
            bitmapHandlerThread.start();
        }
    }


    /**
     * Runs a continuous loop that reprocesses whatever thermalBitmap holds on each pass, whether
     * or not a new frame has arrived. Each pass rotates by 270 degrees, draws the markers, crops
     * to mPlayImageView when the camera overlay is on, publishes lastBitmap and posts
     * GET_DEV_IMAGE_WHAT.
     */
    public class BitmapHandlerThread extends Thread {
        private Bitmap tempBitmap;
        /**
         * Volatile so that stopRun, called from another thread, ends the loop after the current
         * pass.
         */
        private volatile boolean threadRun = false;

        @Override
        public void run() {
            super.run();
            threadRun = true;
            while (threadRun) {
                if (thermalBitmap != null) {
                    tempBitmap = LWAPIManeger.rotateBitmap(thermalBitmap, 270); //旋转图形
                    tempBitmap = drawTemp(tempBitmap);
                    // Cropping to the view happens only while the camera overlay is shown.
                    if (cameraView && mPlayImageView != null) {
                        tempBitmap = LWSBmpColorUtils.shearBitmapBySeek(mPlayImageView, tempBitmap);
                    }
                    // A null result (no frame, or a failed crop) skips publishing, so the screen
                    // keeps the previous image.
                    if (tempBitmap != null) {
                        lastBitmap = tempBitmap;
                        uiHandler.sendEmptyMessage(GET_DEV_IMAGE_WHAT);
                    }
                }
            }
            showL("处理回调数据线程结束...");
        }

        public void stopRun() {
            threadRun = false;
        }
    }

    private Bitmap maxIcon, minIcon, centerIcon;
    private int cX, cY, maxX, maxY, minX, minY;
    private int iconSize = 16;
    private int textOffset = 0;
    private Paint mDrawTempPaint;
    private boolean isDrawMaxMinTemp = false, isDrawCenterTemp = false;


    /**
     * Returns a new ARGB_8888 copy of the rotated frame with the enabled markers drawn on it, or
     * null for null input. The 270-degree rotation maps an unrotated point (x, y) to (y, h - x).
     * Example: in a 156-wide, 206-high rotated frame, a maximum at (50, 30) is drawn at (30, 156).
     */
    private Bitmap drawTemp(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The Paint is created on first use and kept, so text size and color persist from frame to
        // frame.
        if (mDrawTempPaint == null) {
            mDrawTempPaint = new Paint();
            mDrawTempPaint.setAntiAlias(true);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        cX = (int) (w / 2.0);
        cY = (int) (h / 2.0);
        maxX = poinMaxY;
        maxY = h - poinMaxX;
        minX = poinMinY;
        minY = h - poinMinX;
        //遍历绘制文字
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(bitmap, 0, 0, null);
        if (isDrawMaxMinTemp) {
            // Text size and iconSize are set only for widths 156, 206, 240 and 320; other widths
            // keep the previous values, which start as a 16 px icon and the Paint's default text
            // size.
            if (w == 156 || w == 206) {
                mDrawTempPaint.setTextSize(8);
                iconSize = 12;
            } else if (w == 320 || w == 240) {
                mDrawTempPaint.setTextSize(15);
                iconSize = 15;
            }
            //greatIcon
            int resultx = (int) (maxX - (iconSize / 2.0));
            int resultw = (int) (maxX + (iconSize / 2.0));
            int resulty = (int) (maxY - (iconSize / 2.0));
            int resulth = (int) (maxY + (iconSize / 2.0));

            canvas.drawBitmap(maxIcon, null, new Rect(resultx, resulty, resultw, resulth), null);
            String tem = Math.round(MaxTemperature) + "℃";
            Rect rect = LWSBmpColorUtils.getTextRect(mDrawTempPaint, tem);
            // The label is centered under the point and clamped horizontally to 0 through w minus
            // the text width, so it stays inside the frame.
            resultx = (int) (maxX - ((rect.width()) / 2.0));
            if (resultx < 0) {
                resultx = 0;
            } else if (resultx > (w - rect.width())) {
                resultx = (w - rect.width());
            }
            // The baseline sits one text height below the icon. If it would fall below the bottom
            // edge, the label moves above the point instead. Example: h 206, maxY 200, icon 12,
            // text height 8 gives 214, which exceeds 206, so the baseline becomes 192.
            resulty = (int) ((maxY + (iconSize / 2.0) + rect.height())) - textOffset;
            if (resulty < rect.height()) {
                resulty = rect.height();
            } else if (resulty > h) {
                resulty = maxY - rect.height();
            }
            // The color is set before each drawText because the same Paint draws red maximum,
            // green minimum and near-white center labels.
            mDrawTempPaint.setColor(Color.rgb(192, 0, 0));
            canvas.drawText(tem, resultx, resulty, mDrawTempPaint);
            //lessIcon
            resultx = (int) (minX - (iconSize / 2.0));
            resultw = (int) (minX + (iconSize / 2.0));
            resulty = (int) (minY - (iconSize / 2.0));
            resulth = (int) (minY + (iconSize / 2.0));
            canvas.drawBitmap(minIcon, null, new Rect(resultx, resulty, resultw, resulth), null);
            tem = Math.round(MinTemperature) + "℃";
            rect = LWSBmpColorUtils.getTextRect(mDrawTempPaint, tem);
            resultx = (int) (minX - ((rect.width()) / 2.0));
            if (resultx < 0) {
                resultx = 0;
            } else if (resultx > (w - rect.width())) {
                resultx = (w - rect.width());
            }
            resulty = (int) ((minY + (iconSize / 2.0) + rect.height())) - textOffset;
            if (resulty < rect.height()) {
                resulty = rect.height();
            } else if (resulty > h) {
                resulty = minY - rect.height();
            }
            mDrawTempPaint.setColor(Color.rgb(0, 255, 0));
            canvas.drawText(tem, resultx, resulty, mDrawTempPaint);
        }
        // The center marker and label use iconSize and the text size left by the most recent
        // max/min pass, or the defaults. They sit at the frame center with no clamping.
        if (isDrawCenterTemp) {
            int resultx = (int) (cX - (iconSize / 2.0));
            int resultw = (int) (cX + (iconSize / 2.0));
            int resulty = (int) (cY - (iconSize / 2.0));
            int resulth = (int) (cY + (iconSize / 2.0));
            canvas.drawBitmap(centerIcon, null, new Rect(resultx, resulty, resultw, resulth), null);
            String tem = Math.round(centerTemperature) + "℃";
            Rect rect = LWSBmpColorUtils.getTextRect(mDrawTempPaint, tem);
            resultx = (int) (cX - ((rect.width()) / 2.0));
            resulty = (int) ((cY + (iconSize / 2.0) + rect.height())) - textOffset;
            mDrawTempPaint.setColor(Color.rgb(245, 254, 254));
            canvas.drawText(tem, resultx, resulty, mDrawTempPaint);
        }
        canvas.save();
        canvas.restore();
        return bmp;
    }


    private void calculateTemList() {

    }


    @Override
    public void onRec(int i) {

    }

    @Override
    public void onStreamPhoto(String name, int size, byte[] data) {

    }


    /**
     * 动态申请权限
     */
    private void requestPermissions() {
        // Only permissions not yet granted are requested, in one call with request code 1; nothing
        // is requested when all are already granted.
        List<String> permissionList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {//拨打电话权限
            permissionList.add(Manifest.permission.CALL_PHONE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {//外部存储写入权限
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {//网络访问权限
            permissionList.add(Manifest.permission.INTERNET);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.CAMERA);
        }
        if (!permissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {//权限不同意
                            String permission = permissions[i];
                        }
                    }
                }
                break;
        }
    }

    /**
     * Null frames are ignored. The thread is created lazily on the first frame, or after a stop
     * cleared it, and then receives the frame.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (data != null) {
            if (cameraFrameThread == null) {
                cameraFrameThread = new CameraFrameThread();
                cameraFrameThread.start();
            }
            cameraFrameThread.onPreviewFrame(data, camera);
        }
    }


    @Override
    public void onTakePic(byte[] bitmap) {

    }

    /**
     * 摄像头数据回调处理线程
     */
    public class CameraFrameThread extends Thread {
        /**
         * Single-slot hand-off between the preview callback and this thread. A non-null bytes
         * value means a frame is waiting; the loop converts it and clears the slot in every
         * outcome, including exceptions.
         */
        private volatile boolean needRun = true;
        private volatile byte[] bytes;
        /**
         * Kept with the frame so the loop can read the preview size that matches the data.
         */
        private volatile Camera camera;

        public void stopRun() {
            needRun = false;
        }

        /**
         * Only accepted when the slot is empty; frames arriving while one is being converted are
         * dropped rather than queued.
         */
        public void onPreviewFrame(final byte[] data, final Camera c) {
            if (bytes == null) {
                bytes = data;
                camera = c;
            }
        }

        /**
         * Polls continuously while needRun is set. The conversion path is NV21 to a quality-100
         * JPEG, then decoding, rotating, cropping to mCameraView and posting
         * SHOW_CAMERA_IMAGE_WHAT.
         */
        @Override
        public void run() {
            super.run();
            showL("相机图像处理线程开始...");
            while (needRun) {
                if (bytes != null && camera != null) {
                    try {
                        // The preview size is read at conversion time and is assumed to describe
                        // the NV21 buffer's width and height.
                        Camera.Size size = camera.getParameters().getPreviewSize();
                        YuvImage yuvimage = new YuvImage(
                                bytes,
                                ImageFormat.NV21,
                                size.width,
                                size.height,
                                null);
                        baos = new ByteArrayOutputStream();
                        yuvimage.compressToJpeg(new Rect(0, 0, size.width, size.height), 100, baos);

                        rawImage = baos.toByteArray();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // RGB_565 uses 2 bytes per pixel, half of ARGB_8888, which reduces the
                        // cost of decoding every frame.
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        mCameraBitmap = BitmapFactory.decodeByteArray(rawImage, 0,
                                rawImage.length, options);
                        if (mCameraBitmap == null) {
                            Log.i("camera_", "图片数据为空");
                        } else {
                            //旋转了90度
                            if (mCameraHelperDex.getCameradirection() == 0) {
                                // Camera direction 0 rotates by 90 degrees; any other direction
                                // rotates by 270.
                                mCameraBitmap = LWAPIManeger.rotateBitmap(mCameraBitmap, 90);
                            } else {
                                mCameraBitmap = LWAPIManeger.rotateBitmap(mCameraBitmap, 270);
                            }
                            //缩放
                            mCameraBitmap = LWSBmpColorUtils.shearBitmapByCamera(mCameraView, mCameraBitmap);
                            if (mCameraBitmap != null) {
                                uiHandler.sendEmptyMessage(SHOW_CAMERA_IMAGE_WHAT);
                                // The slot must be cleared before continue, or no further frame
                                // would be accepted.
                                bytes = null;
                                continue;
                            }
                        }
                        //无法显示的帧被丢弃，线程继续处理下一帧
                        bytes = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        bytes = null;
                    }
                }
            }
            showL("相机图像处理线程结束...");
        }
    }

}
