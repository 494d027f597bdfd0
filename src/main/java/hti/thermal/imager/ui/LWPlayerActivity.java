/*
 * Plays one video file whose path arrives in the launching intent, drawing its frames through an
 * OpenGL ES 2 surface owned by VideoRender. The renderer calls read() back through the registered
 * callback; read() builds and prepares the MediaPlayer, and its prepared listener starts playback,
 * the once-a-second progress timer and the seek bar. Timer ticks become GET_PROGRESS messages on a
 * main-thread Handler, which copies the player position into the seek bar and the time label. User
 * drags on the seek bar seek the player. The play button flips the Playing flag that onResume
 * consults, the split-screen button swaps the renderer between plane and VR views, and completion
 * or back closes the screen.
 */
package hti.thermal.imager.ui;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import hti.thermal.imager.R;
import hti.thermal.imager.utils.LWFileUtil;
import hti.thermal.imager.utils.LWUIUtils;
import hti.thermal.imager.widget.play.VideoRender;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class LWPlayerActivity extends Activity implements VideoRender.RendererCB, View.OnClickListener, MediaPlayer.OnCompletionListener {

    /**
     * Set from the "video_name" intent extra in initView and handed to the player in read().
     */
    private String videoPath = "";//视频地址
    /**
     * Stays null until read() creates it, and goes back to null after onDestroy releases it; the
     * progress handler checks for null.
     */
    MediaPlayer mMediaPlayer; //创建一个播放器

    GLSurfaceView glSurfaceView;
    VideoRender renderer;
    private ImageView playBtn, vrBtn, iv_player_top_back;//播放暂停按钮
    private SeekBar seekBar;
    private int videoLength;/*视频的时长*/
    /**
     * What code the timer task puts on each message it posts to the handler.
     */
    private final int GET_PROGRESS = 1;/*seekbar进度*/
    /**
     * Milliseconds, written both by user drags and by timer ticks; onPrepared seeks to it, which
     * is 0 on first playback.
     */
    private int progressValue = 0; /*进度条当前值*/
    private TextView timeText, tv_player_top_title;/*显示视频时长的时间*/
    private String timeLength;/*记录视频时长的时间*/
    private Timer timer;
    private TimerTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lw_play_activity);
        glSurfaceView = findViewById(R.id.surface_view);
        // The GLES version has to be set before setRenderer, which then creates a matching
        // context.
        glSurfaceView.setEGLContextClientVersion(2);
        renderer = new VideoRender(glSurfaceView);
        glSurfaceView.setRenderer(renderer);
        // Frames are drawn only when a render is requested, not in a continuous loop.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        renderer.setOnRendererCB(this);
        initView();
    }

    //初始化布局
    public void initView() {
        videoPath = getIntent().getStringExtra("video_name");
        timeText = findViewById(R.id.tv_player_bottom_time);
        // Worked out once from the file and reused as the right half of the label on every tick.
        timeLength = LWFileUtil.getVideoTime(videoPath);
        timeText.setText("00:00/" + timeLength);

        tv_player_top_title = findViewById(R.id.tv_player_top_title);
        File file = new File(videoPath);
        tv_player_top_title.setText(file.getName());

        playBtn = findViewById(R.id.iv_player_play);
        playBtn.setOnClickListener(this);

        iv_player_top_back = findViewById(R.id.iv_player_top_back);
        iv_player_top_back.setOnClickListener(this);

        progressValue = 0;

        vrBtn = findViewById(R.id.iv_player_splitscreen93);
        vrBtn.setOnClickListener(this);

        seekBar = findViewById(R.id.seekbar_player_play);
        // Kept disabled until onPrepared enables it, so a drag cannot reach mMediaPlayer before
        // read() has created and prepared it.
        seekBar.setEnabled(false);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {//手指离开滚动条时

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {//手指按下时触发，这个可以不用写

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, //进度变化时
                                          boolean fromUser) {
                //只有由用户导致的进度发生变化才作修改
                if (fromUser) {
                    progressValue = progress;
                    // Progress is in milliseconds because the seek bar's max is the player's
                    // duration.
                    mMediaPlayer.seekTo(progress);
                }
            }
        });
    }

    @Override
    public void read() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Order matters: ticks start first, then playback, then the seek restores any kept
                // position.
                startTimer();
                mp.start();//开始播放
                mp.seekTo(progressValue);
                seekBar.setEnabled(true);
                // Duration in milliseconds; it is the seek bar's range and the value checked in
                // the handler and at completion.
                videoLength = mMediaPlayer.getDuration();
                seekBar.setMax(videoLength);
                seekBar.setProgress(progressValue);
                playBtn.setImageResource(R.mipmap.player_pause);
            }
        });
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The renderer's surface must be attached before prepare so that decoded frames have
        // somewhere to go.
        mMediaPlayer.setSurface(renderer.getSurface());

        try {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            //装载多媒体文件
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(videoPath);
            //准备播放
            mMediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            // A file that can't be played closes the screen with a message. read() runs on the
            // renderer's thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LWUIUtils.showToast(LWPlayerActivity.this, getString(R.string.lw_video_open_error));
                    finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Progress polling stops before the player is released. A tick already queued then finds
        // no player.
        stopTimer();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMediaPlayer != null) {
            // Playing is left untouched, so onResume can tell a lifecycle pause from one the user
            // chose.
            mMediaPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback goes on only if the user had not paused it.
        if (mMediaPlayer != null && Playing) {
            mMediaPlayer.start();
        }
    }

    /**
     * Which view the renderer is in; false means the plane view, the starting state.
     */
    private boolean vrModel = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_player_play:
                // The icon shows the action the next tap will take: pause while playing, play
                // while paused.
                if (Playing) {
                    Playing = false;
                    playBtn.setImageResource(R.mipmap.player_play);
                    mMediaPlayer.pause();
                } else {
                    Playing = true;
                    playBtn.setImageResource(R.mipmap.player_pause);
                    mMediaPlayer.start();
                }
                break;
            case R.id.iv_player_splitscreen93:
                if (vrModel) {
                    vrModel = false;
                    renderer.setPlaneView();
                } else {
                    vrModel = true;
                    renderer.setVRView();
                }
                break;
            case R.id.iv_player_top_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Starts true because onPrepared begins playback without waiting for a tap.
     */
    private boolean Playing = true;

    /**
     *   结束时的回调
     *
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        stopTimer();
        // The bar is filled to its end before the screen closes.
        seekBar.setProgress(videoLength);
        finish();
    }

    //毫秒转成 mm:ss 格式
    private String timeTransformation(int millisecond) {
        // Whole seconds are split into minutes and seconds without wrapping into hours: 754000 ms
        // gives 754 s and "12:34", 65000 ms gives "01:05", 3700000 ms gives "61:40".
        int second = millisecond / 1000;
        String changeTimeLeng;
        if (second / 60 >= 10) {
            if (second % 60 < 10) {
                changeTimeLeng = (second / 60 + ":" + "0" + second % 60);
            } else {
                changeTimeLeng = (second / 60 + ":" + second % 60);
            }
        } else {
            if (second % 60 < 10) {
                changeTimeLeng = ("0" + second / 60 + ":" + "0" + second
                        % 60);
            } else {
                changeTimeLeng = ("0" + second / 60 + ":" + second % 60);
            }
        }
        return changeTimeLeng;
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case GET_PROGRESS:
                    // A tick can still be queued after onDestroy has released the player.
                    if (mMediaPlayer != null) {
                        progressValue = mMediaPlayer.getCurrentPosition();
                        seekBar.setProgress(progressValue);
                        timeText.setText(timeTransformation(progressValue) + "/" + timeLength);

                        // An exact match of position with duration also closes the screen.
                        if (seekBar.getProgress() == videoLength) {
                            onBackPressed();
                        }
                    }
                    break;
            }
        }
    };

    private void startTimer() {
        // An existing timer and task are reused; stopTimer nulls both, so after a stop fresh ones
        // are built.
        if (timer == null) {
            timer = new Timer();
        }
        if (task == null) {
            task = new TimerTask() {

                @Override
                public void run() {
                    // run() executes on the Timer's background thread, so the UI update goes
                    // through the main-thread handler.
                    Message message = new Message();
                    message.what = GET_PROGRESS;
                    handler.sendMessage(message);
                }
            };
        }
        // First tick after 5 ms, then one every 1000 ms.
        timer.schedule(task, 5, 1000);
    }

    private void stopTimer() {
        if (timer != null) {
            // A cancelled Timer cannot schedule again, so it is dropped here along with the task.
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

}
