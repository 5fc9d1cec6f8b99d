/*
 * Plays a video on a SurfaceView child and loops it over a range [startTime, endTime] in
 * milliseconds. That range lies inside a window [screenStartTime, screenEndTime] of at most
 * maxTimeStamp. setDataPath prepares the player asynchronously; when it is ready the window and
 * range are set to the start of the video, a 200 ms Timer starts and playback begins. Timer ticks
 * go to a main-thread Handler that reports progress and seeks back to startTime near endTime, or
 * when playback has stopped. cutVideo maps trim rates onto the window, and chanageScreenTime moves
 * the window and reapplies the last rates. setMaxTimeStamp has to be called before preparation
 * finishes.
 */
package com.quaritor.media.ls_video_cut.views;

import android.content.Context;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能描述：该类为循环播放视频，通过裁剪的左右游标外部设置可调节播放区间
 */

public class VideoPlayerView extends RelativeLayout implements SurfaceHolder.Callback {

    private String videoFilePath;
    private SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    /**
     * Absolute positions in the video, in milliseconds, of the looped range.
     */
    private int startTime;
    private int endTime;


    /**
     * The window that trim rates are measured against; onPrepared and chanageScreenTime set it.
     */
    private int screenStartTime;
    private int screenEndTime;
    private int videoTotalTimeStamp;

    private ProgressBar progressBar;
    private Timer mTimer;
    private TimerTask timerTask;
    private Handler mainHandler;
    private final int MSG_CHANAGE_PROGRESS = 1;
    /**
     * Caps the window length. onPrepared limits endTime to it, so a value of 0 at that point gives
     * an empty range.
     */
    private int maxTimeStamp = 0;
    /**
     * Records whether playback is wanted, apart from the player's own state. The handler uses it
     * to restart a player that stopped by itself, and pause and stopPlay clear it so that does not
     * happen.
     */
    private boolean isPlaying = false;
    /**
     * 监听的回调
     */
    private OnPlayerListener onPlayerListener;
    /**
     * Kept so chanageScreenTime can reapply the same trim to a moved window.
     */
    private float leftCutRate = 0;
    private float rightCutRate = 0;

    /**
     * onDraw resizes this layout once for each setAspectRatio call; the flag stops it repeating on
     * every draw.
     */
    private boolean isChanageLayout = false;
    private float ratio = 0;



    public VideoPlayerView(Context context) {
        super(context);
        init();
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    void init() {
        surfaceView = new SurfaceView(getContext());
        this.addView(surfaceView);
        surfaceHolder = surfaceView.getHolder();
        // This view is the holder callback, so the player gets its display only once the surface
        // exists.
        surfaceHolder.addCallback(this);
        // A layout without a background skips onDraw, where setAspectRatio takes effect.
        setWillNotDraw(false);

        initHandler();
    }

    public void seekTo(int time) {
        // Callers pass a time relative to the range start; it is turned into an absolute position
        // here.
        time += startTime;
        doMediaPlayerSeekTo(time);
    }

    private void doMediaPlayerSeekTo(int time) {
        if (mediaPlayer == null) {
            return;
        }
        // From API 26, SEEK_CLOSEST lands on the exact frame. Older versions use plain seekTo,
        // which may land on a sync frame instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mediaPlayer.seekTo(time, MediaPlayer.SEEK_CLOSEST);
        } else {
            mediaPlayer.seekTo(time);
        }
    }

    /**
     * 获取当前播放区间的时长 毫秒
     */
    public int getDuration() {
        return (endTime - startTime);
    }

    /**
     * 获取屏幕区间的时长 毫秒
     */
    public int getScreenDuration() {
        return (screenEndTime - screenStartTime);
    }

    /**
     * 获取当前播放的起始时间 毫秒
     */
    public int getStartTime() {
        return startTime;
    }

    /**
     * 获取当前播放的结束时间 毫秒
     */
    public int getEndTime() {
        return endTime;
    }

    /**
     * 获取视频总时间 毫秒 getVideoDuration
     */
    public int getVideoDuration() {
        return videoTotalTimeStamp;
    }

    /**
     * 改变屏幕的开始时间
     */
    public void chanageScreenTime(int startT) {
        // The window starts at startT and spans maxTimeStamp, shifted back when it passes the
        // video end and clamped at 0. With total 20000, max 15000 and startT 10000, the end 25000
        // becomes 20000 and the start 5000.
        screenStartTime = startT;
        screenEndTime = screenStartTime + maxTimeStamp;
        if (screenEndTime > videoTotalTimeStamp) {
            screenEndTime = videoTotalTimeStamp;
            screenStartTime = screenEndTime - maxTimeStamp;

        }
        if (screenStartTime < 0) {
            screenStartTime = 0;
        }
        cutVideo(leftCutRate, rightCutRate);
    }

    /**
     * 用于被视频编辑图层裁剪，
     *
     * @param leftRate
     * @param rightRate
     */
    public void cutVideo(float leftRate, float rightRate) {
        // Only negative rates are clamped. The range start moves in from the window start by
        // leftRate of the window, and the end moves in by rightRate. A window of 0..15000 with
        // rates 0.2 and 0.1 gives 3000..13500.
        if (leftRate < 0) {
            leftRate = 0;
        }
        if (rightRate < 0) {
            rightRate = 0;
        }
        leftCutRate = leftRate;
        rightCutRate = rightRate;
        startTime = (int) (screenStartTime + (screenEndTime - screenStartTime) * leftRate);
        endTime = (int) (screenEndTime - (screenEndTime - screenStartTime) * rightRate);
        Log.d("dddd", "----------------------> leftRate:" + leftRate + "    rightRate:" + rightRate + "   screenStartTime:" + screenStartTime
                + "    screenEndTime:" + screenEndTime + "     startTime:" + startTime + "     endTime:" + endTime);
        // Playback jumps to the new range start, and the progress bar restarts with its max set to
        // the range length.
        seekTo(0);
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setMax(endTime - startTime);
        }
    }

    /**
     * 传入视频宽高比例，之后设置视频大小时会按比例拉伸
     * @param ratio
     */
    void setAspectRatio(float ratio){
        // ratio is width over height; clearing the flag makes the next onDraw resize the layout.
        this.ratio = ratio;
        isChanageLayout = false;
    }
    
    public void setDataPath(String videoFilePath) {
        this.videoFilePath = videoFilePath;
        // One player is reused across calls; reset returns it to the idle state, which
        // setDataSource requires.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(this.getContext(), Uri.parse(videoFilePath));

            mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            mediaPlayer.setLooping(false);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // A fresh video always starts with the range at 0, capped at maxTimeStamp, and
                    // with the window equal to the range.
                    startTime = 0;
                    endTime = mp.getDuration();
                    videoTotalTimeStamp = mp.getDuration();
                    if (endTime > maxTimeStamp) {
                        endTime = maxTimeStamp;
                    }
                    screenStartTime = startTime;
                    screenEndTime = endTime;
                    if (progressBar != null) {
                        progressBar.setMax(endTime);
                    }
                    startTimer();
                    isPlaying = true;
                    mediaPlayer.start();

                }
            });
            // The surface is resized whenever the player reports the video size, so the fit
            // follows the real frame size.
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    changeVideoSize();
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fits a box of the given ratio inside the current size. When width divided by ratio
        // exceeds the height, the height limits the box. For example, a 1080x1920 view with ratio
        // 1.778 gives 1080x607.
        if (!isChanageLayout && ratio > 0) {
            int width;
            int height;
            if (getWidth() / ratio > getHeight()) {
                height = getHeight();
                width = (int) (height * ratio);
            } else {
                width = getWidth();
                height = (int) (width / ratio);
            }
            ViewGroup.LayoutParams para = getLayoutParams();
            para.width = width;
            para.height = height;
            // Setting the params triggers a new layout pass; the flag set next keeps this from
            // looping.
            setLayoutParams(para);
            isChanageLayout = true;
        }



        super.onDraw(canvas);
    }

    public void changeVideoSize() {

        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        Log.d("dddd", "=========原始視頻videoWidth：" + videoWidth + "       videoHeight" + videoHeight);

        int surfaceWidth = getWidth();
        int surfaceHeight = getHeight();

        // Before layout, or before the video size is known, a zero would make the scale ratio
        // divide by zero, so nothing is changed.
        if(surfaceWidth==0||surfaceHeight==0||videoWidth==0||videoHeight==0){
            return;
        }

        //根據視頻的屬性調整比例

        // The video is scaled by its larger ratio so it fits inside the view while keeping its
        // aspect. getWidth and getHeight already follow the orientation, so one ratio serves
        // portrait and landscape. For example, a 1920x1080 video in a 1080x1500 view gives max
        // 1.778 and 1080x608.
        float max = Math.max((float) videoWidth / (float) surfaceWidth, (float) videoHeight / (float) surfaceHeight);

        //視頻寬高分別/最大倍數值 計算出放大后的視頻尺寸

        videoWidth = (int) Math.ceil((float) videoWidth / max);
        videoHeight = (int) Math.ceil((float) videoHeight / max);

        //無法直接設置視頻尺寸，將計算出的視頻尺寸設置到surfaceView 讓視頻自動填充。

        Log.d("dddd", "=========改變後視頻px videoWidth：" + videoWidth + "       videoHeight：" + videoHeight);
        // The surface gets the scaled size and is centred in this layout, leaving bars on the
        // short side.
        RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
        para.addRule(CENTER_IN_PARENT);
        surfaceView.setLayoutParams(para);
    }

    public void stopPlay() {
        isPlaying = false;
        // stop plus reset leaves the player idle, so a new setDataPath is needed before it can
        // play again. The timer and onStop are handled only if it was playing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            stopTimer();
            if (onPlayerListener != null) {
                onPlayerListener.onStop();
            }
        }
    }

    public void start() {
        isPlaying = true;
        // The flag is set even without a player. The timer, and with it onStart, starts only when
        // the player exists and is not already playing.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            startTimer();
        }
    }

    /**
     * Clearing the flag first keeps the handler from restarting playback on a tick that is already
     * queued.
     */
    public void pause() {
        isPlaying = false;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            stopTimer();
            if (onPlayerListener != null) {
                onPlayerListener.onPause();
            }
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("dddd", "==========================surfaceCreated");
        // After surfaceDestroyed released the player, a new surface prepares the stored path
        // again, which resets the range to the start of the video.
        if (mediaPlayer == null) {
            setDataPath(videoFilePath);
        }
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("dddd", "==========================surfaceDestroyed");
        // The player is released and nulled here, so every later call on it goes through a null
        // check.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        stopTimer();
        if (onPlayerListener != null) {
            onPlayerListener.onStop();
        }

    }

    public void release() {
        // The player is released and nulled; a later setDataPath creates a new one.
        stopTimer();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void initHandler() {
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // This runs on the main thread for each timer tick. If the player stopped on its
                // own while still meant to play, it restarts from startTime. Progress is reported
                // relative to startTime, to the progress bar when one is set.
                if (msg.what == MSG_CHANAGE_PROGRESS) {
                    Log.d("aaaa", "=====================MSG_CHANAGE_PROGRESS" + 1);
                    if (mediaPlayer != null && isPlaying) {
                        if (!mediaPlayer.isPlaying()) {
                            doMediaPlayerSeekTo(startTime);
                            start();
                        } else {
                            // Positions are reported relative to startTime, matching the progress
                            // bar max set in cutVideo and onPrepared.
                            int currentPostion = mediaPlayer.getCurrentPosition() - startTime;
                            Log.d("aaaa", "=====================mediaPlayer.getCurrentPosition():" + mediaPlayer.getCurrentPosition() + "    currentPosition:" + currentPostion + "    startTime:" + startTime + "    endTime:" + endTime);
                            if (progressBar != null) progressBar.setProgress(currentPostion);
                            if (onPlayerListener != null) {
                                onPlayerListener.onPlaying(currentPostion, getDuration());
                            }
                            // The loop restarts once within 100 ms of endTime. With ticks every
                            // 200 ms and endTime 13500, a tick at 13399 waits until about 13599 to
                            // seek back.
                            if (mediaPlayer.getCurrentPosition() >= endTime - 100) {
                                doMediaPlayerSeekTo(startTime);
                                // The player is still playing here, so start only sets the flag
                                // and the seek alone makes the loop.
                                start();
                            }
                        }
                    }
                }
            }
        };
    }

    private void startTimer() {
        // Any earlier timer is cancelled so only one keeps ticking. TimerTask runs on the timer's
        // own thread, which is why it only posts to the main-thread handler.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                mainHandler.sendEmptyMessage(MSG_CHANAGE_PROGRESS);
            }
        };
        // The first tick fires at once and then every 200 ms. onStart fires on every call,
        // including automatic restarts from the handler.
        mTimer.schedule(timerTask, 0, 200);
        if (onPlayerListener != null) {
            onPlayerListener.onStart();
        }
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Optional; its max is set in onPrepared and cutVideo, and its progress on each tick.
     */
    public void setProgressBar(ProgressBar progress) {
        this.progressBar = progress;
    }

    /**
     * 监听
     */
    public void setOnPlayerListener(OnPlayerListener listener) {
        this.onPlayerListener = listener;
    }

    /**
     * Read only in onPrepared and chanageScreenTime, so it must be set before preparation
     * finishes.
     */
    public void setMaxTimeStamp(int max) {
        maxTimeStamp = max;
    }


    /**
     * 自定义的监听事件类
     */
    public static interface OnPlayerListener {
        /**
         * Called on the main thread on each tick while playing, with the position relative to
         * startTime and the range length.
         */
        public void onPlaying(int currentTimeStamp, int totalTimeStamp);

        public void onStart();

        public void onPause();

        public void onStop();
    }
}
