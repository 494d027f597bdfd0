/*
 * Drives a USB thermal camera through the Seekware library and hands each frame to a registered
 * callback, optionally recording it as H.264. init registers a USB attach/detach receiver, finds
 * the first device and starts a reader thread that opens it, sizes the direct image buffers and
 * loops on GetImage. After each good read the reader wakes a handler thread, which copies the
 * colour frame into a Bitmap, reads min/max, spot and emissivity, calls DataCb, and while
 * Recording_now is set converts the frame to YUV for the encoder. takeRecord toggles recording;
 * unInit stops the reader and unregisters the receiver, so it must follow init.
 */
package hti.thermal.imager.manager.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lewei.encode.LWH264Encoder;
import com.lewei.encode.LWMediaMuxer;
import com.lewei.lib.YuvUtils;
import com.elbenex.Seekware.SeekDevice;
import com.elbenex.Seekware.Seekware;
import com.elbenex.Seekware.Seekware.MinMax;
import com.elbenex.Seekware.Seekware.colorLut;
import com.elbenex.Seekware.Seekware.error;
import com.elbenex.Seekware.Seekware.feature;

import hti.thermal.imager.R;
import hti.thermal.imager.manager.HtiApplication;
import hti.thermal.imager.ui.MainActivity;
import hti.thermal.imager.utils.LWFileUtil;
import hti.thermal.imager.utils.LWLogUtils;
import hti.thermal.imager.utils.LWSBmpColorUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * API(图像)、录像层控制管理器
 */

public class LWAPIManeger {
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static volatile LWAPIManeger mInstance = null;
    /**
     * Static, so one callback serves the whole process; it is replaced by each setDataCb call and
     * may stay null, in which case frames are dropped silently.
     */
    private static DataCb mDataCb = null;

    // thermal app
    private Seekware seekware;
    private BroadcastReceiver seekDeviceAttachReceiver;
    private ArrayList<SeekDevice> seekDeviceList;

    /**
     * First device from the last Find; the reader thread, getPoinTemp and the feature setters all
     * use whatever value this holds at the time of the call.
     */
    private SeekDevice seekDevice;

    private SeekGetImageThread seekGetImageThread;
    /**
     * Filled by the reader thread through GetImage and read concurrently by the handler thread and
     * getPoinTemp; its frames stay null until the first successful open.
     */
    Seekware.ImageBuffer seekwareImageBuffer;
    private Bitmap thermalBitmap;
    private Bitmap onRecordBitmap;
    /**
     * Volatile because takeRecord flips it on the caller's thread while the handler thread polls
     * it per frame.
     */
    private volatile boolean Recording_now = false;
    private String recpath = "";
    /**
     * Size of the recorded frames; the defaults apply only if recording starts before any frame
     * exists, and toRecordBitmap overwrites both on every recorded frame.
     */
    private int BitmapWidth = 1280;
    private int BitmapHeight = 720;
    private Handler mHandler;

    public static LWAPIManeger getInstance() {
        if (mInstance == null) {
            synchronized (LWAPIManeger.class) {
                mInstance = new LWAPIManeger();
            }
        }
        return mInstance;
    }

    private LWAPIManeger() {
    }

    public static void setDataCb(DataCb cb) {
        mDataCb = cb;
    }


    /**
     * The handler receives toast and detach messages; registering the receiver before Find means
     * devices plugged in later still start a stream. The hd_flag argument is not read.
     */
    public void init(int hd_flag, Handler mHandler) {
        this.mHandler = mHandler;
        // Thermal App
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        mIntentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        seekDeviceAttachReceiver = new SeekDeviceAttachReceiver();
        HtiApplication.getApplication().registerReceiver(seekDeviceAttachReceiver, mIntentFilter);

        seekware = new Seekware((UsbManager) HtiApplication.getApplication().getApplicationContext().getSystemService(Context.USB_SERVICE));
        seekDeviceList = new ArrayList<>();
        seekwareImageBuffer = new Seekware.ImageBuffer();

        seekware.Find(seekDeviceList);

        if (!seekDeviceList.isEmpty()) {
            seekDevice = seekDeviceList.get(0);
            showL("init 找到设备，开始读取...");
            // Initial open passes waitPermission false, so a failed open posts an error toast
            // instead of retrying.
            getStream(feature.COLOR_LUT, colorLut.SPECTRA, false);
        } else {
            showL("init 未找到");
        }
    }

    /**
     * Returns true when the value was handed to the library, not when the device confirmed it;
     * false if no device is open yet or the value is null.
     */
    public boolean setEmissivity(Float emissivity) {
        boolean flag = false;
        if (seekDevice != null && emissivity != null && seekware != null) {
            flag = true;
            seekware.SetFeature(seekDevice, feature.EMISSIVITY, emissivity);
        }
        return flag;
    }

    private void showL(String value) {
        Log.i("xiao_", value);
    }

    /**
     * Calling this before init, or twice, makes unregisterReceiver fail because the receiver is
     * not registered.
     */
    public void unInit() {
        // Thermal App
        stopReadDevice();
        HtiApplication.getApplication().unregisterReceiver(seekDeviceAttachReceiver);
    }

    /**
     * Only raises the stop flag; the reader ends at its next loop check and closes the device
     * itself, so this does not block.
     */
    private void stopReadDevice() {
        if (seekGetImageThread != null) {
            seekGetImageThread.stopRun();
            seekGetImageThread = null;
        }
    }

    // Seek Image Data
    public class SeekGetImageThread extends Thread {
        private volatile boolean needRun = true;
        private int read_error_count = 0;
        private SeekHandlerBitmapThread seekHandlerBitmapThread;
        private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        private boolean waitPermission;
        // the device this thread opens, closed when it ends
        private final SeekDevice openedDevice = seekDevice;

        public SeekGetImageThread(boolean waitPermission) {
            this.waitPermission = waitPermission;
        }

        public void stopRun() {
            needRun = false;
        }

        public boolean isRun() {
            return needRun;
        }

        @Override
        public void run() {
            super.run();
            // Seeded with PERMERR so the open loop below runs at least once.
            error status = error.PERMERR;
            // Step：1

            while ((status == error.PERMERR) && needRun) {
                showL("打开设备开始时间：" + simpleDateFormat.format(new Date()));
                status = seekware.Open(seekDevice);
                showL("打开设备结束时间：" + simpleDateFormat.format(new Date()));

                if (status == error.NONE) {
                    waitPermission = false;
                    showL("打开设备成功...");

                    // Sized to the colour frame, so copyPixelsFromBuffer in the handler thread
                    // reads exactly cols*rows*4 bytes of ARGB_8888 data.
                    thermalBitmap = Bitmap.createBitmap(seekDevice.colorFrameCols(), seekDevice.colorFrameRows(), Bitmap.Config.ARGB_8888);

                    // 每像素字节数：滤波图 2，温度图 4，彩色图 4
                    seekwareImageBuffer.FilteredImageFrame = ByteBuffer.allocateDirect((seekDevice.filteredFrameCols() * seekDevice.filteredFrameRows()) * 2);
                    // Element counts must match the byte sizes; for a 206x156 frame the colour
                    // buffer is 32,136 elements of 4 bytes, 128,544 bytes.
                    seekwareImageBuffer.FilteredImageNumElements = seekDevice.filteredFrameCols() * seekDevice.filteredFrameRows();
                    seekwareImageBuffer.FilteredImageElementSizeInBytes = 2;

                    seekwareImageBuffer.ThermImageFrame = ByteBuffer.allocateDirect((seekDevice.thermFrameCols() * seekDevice.thermFrameRows()) * 4);
                    seekwareImageBuffer.ThermImageNumElements = seekDevice.thermFrameCols() * seekDevice.thermFrameRows();
                    seekwareImageBuffer.ThermImageElementSizeInBytes = 4;

                    seekwareImageBuffer.ColorImageFrame = ByteBuffer.allocateDirect((seekDevice.colorFrameCols() * seekDevice.colorFrameRows()) * 4).order(ByteOrder.LITTLE_ENDIAN);
                    seekwareImageBuffer.ColorImageElementSizeInBytes = 4;
                    seekwareImageBuffer.ColorImageNumElements = seekDevice.colorFrameCols() * seekDevice.colorFrameRows();

                    // Set SPECTRA Color LUT
                    seekware.SetFeature(seekDevice, feature.COLOR_LUT, colorLut.SPECTRA);
                    // Start Getting Images
                    status = seekware.Start(seekDevice);
                    if (status != error.NONE) {
                        showL("开启设备失败，结束线程！status = " + status);
                        needRun = false;
                    }
                    // Leaves the open loop on success and on a failed Start alike; needRun decides
                    // whether the read loop runs.
                    break;

                } else {
                    // Set when the device was just attached, so the open is retried every 200 ms
                    // while it reports PERMERR, until stopRun.
                    if (waitPermission) {
                        try {
                            showL("等待授权...");
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    } else {

                        if (mHandler != null) {
                            Message msg = Message.obtain();
                            msg.what = MainActivity.toastMsg;
                            msg.obj = HtiApplication.getApplication().getResources().getString(R.string.lw_main_device_open_error);
                            mHandler.sendMessage(msg);
                        }
                        needRun = false;
                        break;
                    }
                }

            }

            // Ten failed reads in a row (the count resets on any success) post the open-error
            // toast and end the thread.
            while (needRun) {
                // Step：2 读取Bitmap
                status = seekware.GetImage(seekDevice, seekwareImageBuffer);
                if (status == error.NONE) {
                    if (seekwareImageBuffer.ColorImageFrame != null) {

                        read_error_count = 0;
                        // The handler thread is started lazily on the first good frame, so the
                        // bitmap and buffers it uses are already allocated.
                        if (seekHandlerBitmapThread == null) {
                            seekHandlerBitmapThread = new SeekHandlerBitmapThread();
                            seekHandlerBitmapThread.start();
                        }
                        // Only raises a flag; if the handler is still busy, frames read meanwhile
                        // collapse into one pass over the newest buffer contents.
                        seekHandlerBitmapThread.readNext();
                    }
                } else {
                    read_error_count++;
                    showL("读取图片数据时发生错误：ERROR = " + status + "统计：" + read_error_count);

                    if (read_error_count >= 10) {

                        if (mHandler != null) {
                            Message msg = Message.obtain();
                            msg.what = MainActivity.toastMsg;
                            msg.obj = HtiApplication.getApplication().getResources()
                                    .getString(R.string.lw_main_device_open_error);
                            mHandler.sendMessage(msg);
                        }
                        needRun = false;
                    }
                }

            }
            // Makes the next decode call reset its frame size.
            initDecode = false;
            showL("读取设备线程结束...");
            // The handler thread is stopped with the reader, so it never outlives the buffer owner
            // that feeds it. Once it has ended, the device is closed and its USB handle let go.
            if (seekHandlerBitmapThread != null) {
                seekHandlerBitmapThread.stopRun();
                try {
                    seekHandlerBitmapThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                seekHandlerBitmapThread = null;
            }
            seekware.Close(openedDevice);
        }
    }

    /**
     * Forwards straight to the library for the current device, with no null check on seekDevice.
     */
    public void reSetStream(feature featureDev, Object featureValue) {
        seekware.SetFeature(seekDevice, featureDev, featureValue);
    }

    /**
     * Stops the previous reader without waiting for it and starts a new one; the previous thread
     * still closes its own device when its loop ends. The index and value arguments are not passed
     * on.
     */
    public void getStream(feature index, Object value, boolean waitPermission) {
        //获取码流并回调
        if (seekGetImageThread != null) {
            seekGetImageThread.stopRun();
        }
        seekGetImageThread = new SeekGetImageThread(waitPermission);
        seekGetImageThread.start();
    }

    public float getPoinTemp(int x, int y) {
        float spot = 0;
        // NOTE: To Get Thermal Image Data
        if (seekwareImageBuffer.ThermImageFrame != null) {
            // Reads the 4-byte float at (x + y*cols)*4; for x=3, y=2 and 206 columns that is byte
            // 1,660. order() switches the shared buffer to little-endian, and the absolute
            // getFloat leaves its position unchanged.
            spot = seekwareImageBuffer.ThermImageFrame.order(ByteOrder.LITTLE_ENDIAN).getFloat((x + y * seekDevice.thermFrameCols()) * 4);
            LWLogUtils.e(" spot=" + spot);
        } else {
            LWLogUtils.e(" seekwareImageBuffer.ThermImageFrame==null ");
        }
        return spot;
    }


    // Seek Image Handler (处理生成Bitmap，视频录制)
    public class SeekHandlerBitmapThread extends Thread {
        /**
         * Polls isNext in a loop rather than waiting, so it keeps running until stopRun.
         */
        private volatile boolean needRun = true;
        private volatile boolean isNext = false;
        private float centerSpot = 0;
        private float maxTemp = 0;
        private int maxX = 0;
        private int maxY = 0;
        private float minTemp = 0;
        private int minX = 0;
        private int minY = 0;
        private MinMax minMax = null;
        private Object seekwareFeature;

        private long time = 0;
        private Float emissivity = null;

        public void readNext() {
            isNext = true;
        }

        public void stopRun() {
            needRun = false;
        }

        @Override
        public void run() {
            while (needRun) {
                if (isNext) {
                    // copyPixelsFromBuffer reads from the buffer's position onward and advances
                    // it, so the rewind is needed for every frame after the first.
                    seekwareImageBuffer.ColorImageFrame.rewind();
                    thermalBitmap.copyPixelsFromBuffer(seekwareImageBuffer.ColorImageFrame);
                    seekwareFeature = seekware.GetFeature(seekDevice, feature.MINMAX);
                    // The min/max and spot values keep their last good readings when the library
                    // returns something other than the expected type.
                    if (seekwareFeature instanceof MinMax) {
                        minMax = (MinMax) seekwareFeature;

                        maxTemp = minMax.MaxTemp;
                        maxX = minMax.MaxTempX;
                        maxY = minMax.MaxTempY;
                        minTemp = minMax.MinTemp;
                        minX = minMax.MinTempX;
                        minY = minMax.MinTempY;
                    }
                    seekwareFeature = seekware.GetFeature(seekDevice, feature.SPOT);
                    if (seekwareFeature instanceof Float) {
                        centerSpot = (float) seekwareFeature;
                    }
                    seekwareFeature = seekware.GetFeature(seekDevice, feature.EMISSIVITY);
                    if (seekwareFeature instanceof Float) {
                        emissivity = (float) seekwareFeature;
                    }
                    // emissivity stays null until the device first reports a Float; 0 is passed
                    // on until then.
                    showL("发射率：" + emissivity);

                    if (mDataCb != null) {
                        // Called on this worker thread, not the UI thread, with a pts of 0; the
                        // same Bitmap object is reused and overwritten by the next frame.
                        mDataCb.onFrameRecv(thermalBitmap, thermalBitmap.getWidth(), thermalBitmap.getHeight(), 0, maxTemp, maxX, maxY, minTemp, minX, minY, centerSpot, emissivity == null ? 0 : emissivity);
                    }

                    // Each recorded frame passes through the same toRecordBitmap as takeRecord
                    // used, so its size matches what the encoder was initialised with.
                    if (Recording_now) {
                        // 录像数据
                        onRecordBitmap = toRecordBitmap(thermalBitmap);
                        BitmapWidth = onRecordBitmap.getWidth();
                        BitmapHeight = onRecordBitmap.getHeight();

                        // The planar I420 data is converted to NV21 below before it reaches
                        // the encoder.
                        byte[] dstYuv = getI420(BitmapWidth, BitmapHeight, onRecordBitmap);

                        // Output buffer for the encoder, sized to one YUV 4:2:0 frame: 220x160
                        // gives 52,800 bytes.
                        byte[] h264 = new byte[BitmapWidth * BitmapHeight * 3 / 2];
                        byte[] nv21_data = new byte[BitmapWidth * BitmapHeight * 3 / 2];
                        YuvUtils.I420ToNV21(dstYuv, nv21_data, BitmapWidth, BitmapHeight, true);
                        LWH264Encoder.getInstance().offerEncoder(nv21_data, h264);
                    }
                    isNext = false;
                }
            }
            showL("Seek图像处理线程结束...");
        }
    }

    /**
     * The frame as it is recorded: 206x156 frames scaled to 220x160, then turned 180 degrees.
     */
    private Bitmap toRecordBitmap(Bitmap thermalBitmap) {
        // Writes the shared onRecordBitmap and size fields as a side effect, which takeRecord and
        // the handler thread both read afterwards.
        onRecordBitmap = thermalBitmap;
        BitmapWidth = onRecordBitmap.getWidth();
        BitmapHeight = onRecordBitmap.getHeight();
        if ((BitmapWidth == 156 && BitmapHeight == 206) || (BitmapWidth == 206 && BitmapHeight == 156)) {
            if (BitmapWidth > BitmapHeight) {
                onRecordBitmap = LWSBmpColorUtils.imageScale(thermalBitmap, 220, 160);
            } else {
                onRecordBitmap = LWSBmpColorUtils.imageScale(thermalBitmap, 160, 220);
            }

        }
        // A 180-degree turn keeps width and height, so the size after scaling is the recorded
        // size; sizes other than 206x156 and 156x206 are only rotated.
        return rotateBitmap(onRecordBitmap, 180);
    }

    /**
     * Returns null for a null bitmap, or when getPixels throws, for example if the bitmap is
     * smaller than the requested size.
     */
    public static byte[] getI420(int inputWidth, int inputHeight, Bitmap bitmap) {
        int[] argb = new int[inputWidth * inputHeight * 4];

        if (bitmap == null) {
            return null;
        }

        try {
            bitmap.getPixels(argb, 0, inputWidth, 0, 0, inputWidth, inputHeight);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return colorconvertRGB_IYUV_I420(argb, inputWidth, inputHeight);
    }

    /**
     * Packs planar I420: Y at 0, U at w*h, V at w*h*5/4, total w*h*3/2. For 220x160: U at 35,200,
     * V at 44,000, 52,800 bytes.
     */
    public static byte[] colorconvertRGB_IYUV_I420(int argb[], int w, int h) {
        int size = w * h;
        int y_index = 0;
        int u_index = size;
        int v_index = size + (size / 4);
        int framesize = w * h * 3 / 2;

        byte[] i420 = new byte[framesize];

        int index = 0;
        for (int j = 0; j < h; ++j) {
            for (int i = 0; i < w; ++i) {
                int y, u, v;

                int r = (argb[index] & 0x00ff0000) >> 16;
                int g = (argb[index] & 0x0000ff00) >> 8;
                int b = argb[index] & 0x000000ff;

                // Integer RGB to YCbCr in limited range; white (255,255,255) gives y =
                // (56,228>>8)+16 = 235 and u = v = 128.
                y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;

                i420[y_index++] = (byte) ((y < 0) ? 0 : ((y > 255) ? 255 : y));

                // One chroma sample per 2x2 block from even rows; with an even width, index parity
                // equals column parity, so even columns are taken.
                if (j % 2 == 0 && index % 2 == 0) {
                    i420[u_index++] = (byte) ((u < 0) ? 0 : ((u > 255) ? 255 : u));
                    i420[v_index++] = (byte) ((v < 0) ? 0 : ((v > 255) ? 255 : v));
                }

                ++index;
            }
        }
        return i420;
    }


    /**
     * Toggles recording. The first call opens the muxer and then the encoder at the size of the
     * recorded frames, 15 fps and 2.5 Mbit/s. The second call stops feeding frames, then closes
     * the encoder before the muxer.
     */
    public void takeRecord() {
//录制相关
        // 微秒时间戳
        usTime = System.nanoTime() / 1000;
        // The encoder and the muxer get the size of the frames they will receive.
        if (Recording_now == false && thermalBitmap != null) {
            // Computes the recorded size from the current frame before the muxer and encoder are
            // sized; with no frame yet, the previous size is used.
            onRecordBitmap = toRecordBitmap(thermalBitmap);
            BitmapWidth = onRecordBitmap.getWidth();
            BitmapHeight = onRecordBitmap.getHeight();
        }

        if (Recording_now == false) {


            recpath = LWFileUtil.getVideoPath();

            LWMediaMuxer.getInstance().setRecordPath(recpath);
            // On failure Recording_now stays false, so the next call tries to start again.
            boolean ret = LWMediaMuxer.getInstance().Init(BitmapWidth, BitmapHeight, false, 15);
            if (ret) {
                LWH264Encoder.getInstance().init(BitmapWidth, BitmapHeight, 15, 2500000);
                LWH264Encoder.getInstance().setTimeUs(0);
                Recording_now = true;

                Log.i("xiao_", "stream23  合成MP4初始化成功");
            } else {
                Log.i("xiao_", "stream23  初始化失败");


            }
        } else {
            // Cleared first so the handler thread stops offering frames before the encoder is
            // closed.
            Recording_now = false;
            LWH264Encoder.getInstance().close();
            LWMediaMuxer.getInstance().UnInit();
        }
    }



//解码相关
private boolean initDecode = false;
    long usTime;
    int bmpW = 206;
    int bmpH = 156;

    /**
     * Fixed at 206x156; the bitmap must be at least that large or getPixels throws. The YUV result
     * goes to the byte-array callback with pts 0.
     */
    public void decode(Bitmap bmpBitmap) {
        if (!initDecode) {
            bmpW = 206;
            bmpH = 156;
            initDecode = true;
        }
        int[] argb = new int[bmpW * bmpH];
        bmpBitmap.getPixels(argb, 0, bmpW, 0, 0, bmpW, bmpH);
        byte[] yuv = new byte[bmpW * bmpH * 3 / 2];
        conver_argb_to_i420(yuv, argb, bmpW, bmpH);
        if (mDataCb != null) {
            mDataCb.onFrameRecv(yuv, bmpW, bmpH, 0);
        }
    }

    /**
     * Same conversion as colorconvertRGB_IYUV_I420 but writes into a caller-supplied buffer of at
     * least width*height*3/2 bytes and picks chroma columns by i. For 206x156: V starts at 40,170,
     * total 48,204.
     */
    public static void conver_argb_to_i420(byte[] i420, int[] argb, int width, int height) {
        int frameSize = width * height;
        int y_index = 0;
        int u_index = frameSize;
        int v_index = frameSize * 5 / 4;

        int index = 0;
        for (int j = 0; j < height; ++j) {
            for (int i = 0; i < width; ++i) {
                int y, u, v;

                int r = (argb[index] & 0x00ff0000) >> 16;
                int g = (argb[index] & 0x0000ff00) >> 8;
                int b = argb[index] & 0x000000ff;

                y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;

                i420[y_index++] = (byte) ((y < 0) ? 0 : ((y > 255) ? 255 : y));

                if (j % 2 == 0 && i % 2 == 0) {
                    i420[u_index++] = (byte) ((u < 0) ? 0 : ((u > 255) ? 255 : u));
                    i420[v_index++] = (byte) ((v < 0) ? 0 : ((v > 255) ? 255 : v));
                }

                ++index;
            }
        }
    }

    /* 旋转 ,依据角度旋转 */
    public static Bitmap rotateBitmap(Bitmap origin, int alpha) {
        // Returns a new bitmap with filtering; 90 or 270 degrees swap width and height, 180 keeps
        // them.
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(alpha);
// 围绕原地进行旋转
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }


    /* 放大2.5倍 */
    public static Bitmap big(Bitmap bitmap) {
// 创建操作图片用的矩阵对象
        Matrix matrix = new Matrix();
// 执行图片的缩放
        matrix.postScale(2.5f, 2.5f);// 长和宽放大缩小的比例
        // Returns a new bitmap 2.5 times larger in each direction: 206x156 becomes 515x390.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Callbacks for frames and device events; the bitmap overload is invoked on the handler
     * thread, so implementations touching views must post to the UI thread.
     */
    public interface DataCb {
        void onDevice(boolean success);

        void onOpen(boolean success);

        void onFrameRecv(byte[] datas, int w, int h, long pts);

        void onFrameRecv(Bitmap bitmap, int w, int h, long pts, float maxTemp, int maxX, int maxY, float minTemp, int minX, int minY, float centerSpot, float emissivity);

        void onStreamPhoto(String path, int errCode, byte[] datas);

        void onRec(int result);
    }

    // Thermal App

    class SeekDeviceAttachReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread for both actions it registered.
            switch (intent.getAction()) {
                case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                    // Any attach re-scans and, if a device is found, starts a new reader that
                    // waits for USB permission instead of failing at once.
                    seekware.Find(seekDeviceList);
                    if (!seekDeviceList.isEmpty()) {
                        seekDevice = seekDeviceList.get(0);
                        getStream(feature.COLOR_LUT, colorLut.SPECTRA, true);
                    }
                    break;
                case UsbManager.ACTION_USB_DEVICE_DETACHED:
                    // Stops the reader's loop and tells the UI through DEVICE_DETACHED, even when
                    // no reader was running.
                    stopReadDevice();
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(MainActivity.DEVICE_DETACHED);
                    }
                    break;
                default:
                    break;
            }

        }
    }



}
