/*
 * Previews a video, lets the user pick a time range on a strip of frame thumbnails, and cuts that
 * range to a file. The player view, seek bar, play button and thumbnail layout are wired together
 * through listeners in onCreate. The Next button hands the chosen start and end times to
 * VideoCutHandler. The outcome reaches the caller through the static listener: the cut path on
 * success, or an empty string when the screen is destroyed without one.
 */
package com.quaritor.media.ls_video_cut.acts;

import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quaritor.media.ls_video_cut.R;
import com.quaritor.media.ls_video_cut.handler.VideoCutHandler;
import com.quaritor.media.ls_video_cut.listeners.OnVideoCutListener;
import com.quaritor.media.ls_video_cut.views.TitleBarLayout;
import com.quaritor.media.ls_video_cut.views.VideoCutThumbLayout;
import com.quaritor.media.ls_video_cut.views.VideoPlayerView;

public class VideoCutActivity extends AppCompatActivity {

    private TitleBarLayout titleBarLayout;
    private VideoPlayerView mVideoPlayerView;
    private SeekBar mSeekBar;
    private ImageView btnPlayManager;
    private TextView textVideoTimer;
    private VideoCutThumbLayout mVideoCutLayout;
    /**
     * Set by VideoCutUtils before launch. It is read on cut success, or else in onDestroy, and
     * cleared after either.
     */
    public static OnVideoCutListener onVideoCutListener;

    /**
     * True only between the start and the stop of a touch on the seek bar, so progress changes
     * that do not come from a drag are not turned into seeks.
     */
    private boolean isSeekVideo = false;
    private VideoCutHandler videoCutHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // 更改状态栏图标颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // 更改状态栏为白色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(0xffffffff);
        }

        setContentView(R.layout.activity_video_cut);
        titleBarLayout = findViewById(R.id.titleBarLayout);
        mVideoPlayerView = findViewById(R.id.mVideoPlayerView);//视频播放
        mSeekBar = findViewById(R.id.mSeekBar);//视频跳转
        btnPlayManager = findViewById(R.id.btnPlayManager);//视频启动、暂停播放
        textVideoTimer = findViewById(R.id.textVideoTimer);//显示视频播放时间
        mVideoCutLayout = findViewById(R.id.mVideoCutLayout);//视频封面层

        mVideoPlayerView.setProgressBar(mSeekBar);
        // The player gets 15 * 1000 = 15000 as its maximum timestamp; the thumbnail layout's
        // minimum, 3 * 1000, is set later in onStart.
        mVideoPlayerView.setMaxTimeStamp(15 * 1000);

        // One path feeds the player, the thumbnail strip and the cutter, so all three work on the
        // same source file.
        String filePath = getIntent().getStringExtra("filePath");
        mVideoPlayerView.setDataPath(filePath);
        mVideoCutLayout.setDataPath(filePath);

        videoCutHandler = new VideoCutHandler(this);
        videoCutHandler.setVideoFilePath(filePath);
        // The output always goes to outCutVideo.mp4 in the app's external files directory, which
        // is the same name on every launch.
        String outPutPath = getExternalFilesDir(null).getAbsolutePath() + "/outCutVideo.mp4";
        videoCutHandler.setVideoCutFilePath(outPutPath);
        videoCutHandler.setOnVideoCutListener(new OnVideoCutListener() {
            @Override
            public void onSuccess(String outPath) {
                if (onVideoCutListener != null) onVideoCutListener.onSuccess(outPath);
                // Cleared before finishing, so onDestroy does not report a second, empty path.
                onVideoCutListener = null;
                finish();
            }

            @Override
            public void onError() {
                // On failure only a toast is shown; the screen stays open and the caller's
                // listener is not called.
                Toast.makeText(VideoCutActivity.this, "视频剪辑失败~", Toast.LENGTH_SHORT).show();
            }
        });


        titleBarLayout.setOnTitleBarClickListener(new TitleBarLayout.OnTitleBarClickListener() {
            @Override
            public void onClickBack() {
                // Back finishes without a cut, so onDestroy reports an empty path to the caller.
                finish();
            }

            @Override
            public void onClickNext() {
                mVideoPlayerView.pause();

                // The selected range is read before the player is released, and then the handler
                // cuts that range from the source file.
                int startTimeStamp = mVideoPlayerView.getStartTime();
                int endTimeStamp = mVideoPlayerView.getEndTime();

                mVideoPlayerView.release();

                videoCutHandler.start(startTimeStamp, endTimeStamp);
            }
        });

        //每帧预览图选择事件
        mVideoCutLayout.setOnVideoCutListener(new VideoCutThumbLayout.OnVideoCutListener() {
            @Override
            public void onCutStart() {
                // While the borders are being dragged, the progress marker is reset and playback
                // is paused; playback resumes in onCutSuccess.
                mVideoCutLayout.setProgress(0);
                mVideoPlayerView.pause();
            }

            @Override
            public void chanageScreenTime(int position) {
                mVideoPlayerView.chanageScreenTime(position);
            }

            @Override
            public void onCuting(float startBorderLinePercent, float endBorderLinePercent) {
                mVideoPlayerView.cutVideo(startBorderLinePercent, endBorderLinePercent);
            }

            @Override
            public void onCutSuccess() {
                mVideoPlayerView.start();
            }
        });

        //手动调节视频播放
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (isSeekVideo) {
                    mVideoPlayerView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeekVideo = true;
                mVideoPlayerView.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeekVideo = false;
                mVideoPlayerView.start();
            }
        });

        btnPlayManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoPlayerView.isPlaying()) {
                    mVideoPlayerView.pause();
                } else {
                    mVideoPlayerView.start();
                }
            }
        });

        mVideoPlayerView.setOnPlayerListener(new VideoPlayerView.OnPlayerListener() {
            @Override
            public void onStart() {
                mVideoCutLayout.setProgress(0);
                btnPlayManager.setImageResource(R.mipmap.icon_video_pasue);

                // The durations and the 3 * 1000 minimum are pushed to the thumbnail layout on
                // every start, read from the player at that moment.
                mVideoCutLayout.setVideoTotalTimeStamp(mVideoPlayerView.getVideoDuration());//视频总时长
                mVideoCutLayout.setScreenTimeStamp(mVideoPlayerView.getScreenDuration());//每一格截图时常
                mVideoCutLayout.setMinTimeStamp(3 * 1000);
            }

            @Override
            public void onPlaying(int videoCurrentDuration, int videoTotalDuration) {
                // Shows remaining time rather than elapsed time. A total of 15000 and a current
                // position of 4000 give 11000 ms, which DateFormat shows as 00:11, with a progress
                // fraction of about 0.27. A position past the total makes the difference negative,
                // and the update is skipped.
                long videoPlayDuration = videoTotalDuration - videoCurrentDuration;//视频倒计时
                if (videoPlayDuration >= 0) {
                    textVideoTimer.setText(DateFormat.format("mm:ss", videoPlayDuration));//int时间转为mm:ss

                    float totalPercent = (float) videoCurrentDuration / videoTotalDuration;//进度
                    mVideoCutLayout.setProgress(totalPercent);
                }
            }

            @Override
            public void onPause() {
                btnPlayManager.setImageResource(R.mipmap.icon_video_play);
            }

            @Override
            public void onStop() {
                btnPlayManager.setImageResource(R.mipmap.icon_video_play);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player when the screen goes away.
        mVideoPlayerView.release();

        // A listener still set here means no cut succeeded, since the success path clears it
        // first. The caller then gets an empty string as the path, and the field is cleared so the
        // next launch starts empty.
        if (VideoCutActivity.onVideoCutListener != null)
            VideoCutActivity.onVideoCutListener.onSuccess("");
        VideoCutActivity.onVideoCutListener = null;
    }
}
