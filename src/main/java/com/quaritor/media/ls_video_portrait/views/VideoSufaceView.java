/*
 * Plays one video, muted and looping, inside a SurfaceView that this RelativeLayout can resize and
 * centre. setDataPath resets the player, sets the source, prepares asynchronously and starts once
 * prepared. The SurfaceHolder callbacks attach the player when the surface appears and release it
 * when the surface goes; a later surface rebuilds the player from the kept path. changeVideoSize
 * sizes the SurfaceView so the video covers the view. start, pause and stopPlay check for a null
 * player and its playing state.
 */
package com.quaritor.media.ls_video_portrait.views;

import android.content.Context;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import java.io.IOException;

public class VideoSufaceView extends RelativeLayout implements SurfaceHolder.Callback {

    private final AspectHandler aspectHandler = new AspectHandler(); //视频裁剪后的宽高比
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    /** The video's path, kept so a recreated surface can play it again. */
    private String dataPath;

    public VideoSufaceView(Context context) {
        super(context);
        init();
    }

    public VideoSufaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoSufaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

   void init(){
       // Every constructor runs this: the SurfaceView becomes the only child, and this view
       // registers for its surface events.
       surfaceView = new SurfaceView(getContext());
       addView(surfaceView);
       mediaPlayer = new MediaPlayer();
       surfaceHolder = surfaceView.getHolder();
       surfaceHolder.addCallback(this);
    }

    /**
     * Stores the ratio without invalidating; it reaches the layout on the next onDraw.
     */
    void setAspectRatio(float ratio){
        aspectHandler.setAspectRatio(ratio);
    }

    public  void setDataPath(String path){
        dataPath = path;
        if (mediaPlayer == null)
            return;
        // reset returns the player to its idle state, the only state that accepts setDataSource,
        // so a new path can replace an old one.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(getContext(), Uri.parse(path));
            mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            mediaPlayer.setLooping(true); //设置循环播放
            mediaPlayer.setVolume(0f, 0f);
            // prepareAsync returns at once, and start waits for onPrepared. An IOException from
            // setDataSource is only printed, and the player does not start.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start(); //开始播放
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        aspectHandler.chanageLayout(this);
        super.onDraw(canvas);
    }

    public  void  changeVideoSize(){
        // No player between a destroyed surface and its successor.
        if (mediaPlayer == null)
            return;
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        Log.d("dddd","=========原始視頻videoWidth："+videoWidth+"       videoHeight"+videoHeight);
        int w = getWidth();
        int h = getHeight();
        // Before layout, or before the video size is known, these are 0; returning avoids a ratio
        // of 0 or infinity.
        if (w == 0 || h == 0 || videoWidth == 0 || videoHeight == 0)
            return;
        // set surfaceView size
        // getWidth and getHeight already follow the orientation, so one ratio serves both.
        float max = Math.min(videoWidth/(float) w,videoHeight/(float) h);

        int rw = (int) Math.ceil(videoWidth/max);
        int rh = (int) Math.ceil(videoHeight/max);
        Log.d("dddd","=========改變後視頻videoWidth："+rw+"       videoHeight"+rh);

        //这里我们就修改视频的宽度和高度
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(rw, rh);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceView.setLayoutParams(lp);

    }

    public  void  stopPlay(){
        if (mediaPlayer != null){
            // Only a playing player is stopped and reset; a paused one keeps its state.
            if (mediaPlayer.isPlaying()){
                mediaPlayer.stop();
                mediaPlayer.reset();
            }

        }
    }

    public  void start(){
        if (mediaPlayer != null){
            if (!mediaPlayer.isPlaying()){
                mediaPlayer.start();
            }
        }
    }


    public  void pause(){
        if (mediaPlayer != null){
            if (mediaPlayer.isPlaying()){
                mediaPlayer.pause();
            }
        }
    }



    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // surfaceHolder is the same holder passed in, taken from surfaceView in init. After
        // surfaceDestroyed has released the player, a new one plays the kept path again.
        if (mediaPlayer == null && dataPath != null) {
            mediaPlayer = new MediaPlayer();
            setDataPath(dataPath);
        }
        if (mediaPlayer != null)
            mediaPlayer.setDisplay(surfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Until a new surface brings a new player, the null checks make the other methods do
        // nothing.
        if (mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
