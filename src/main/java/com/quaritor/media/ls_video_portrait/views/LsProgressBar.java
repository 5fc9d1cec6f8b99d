/*
 * An ImageView that spins its image while its window is visible. A java.util.Timer thread adds 30
 * degrees to degrees every 60 ms and posts message 1 to a main-thread Handler, which invalidates.
 * draw then rotates the canvas by degrees around the centre before the image is drawn.
 * onWindowVisibilityChanged starts the timer on VISIBLE and cancels it otherwise.
 */
package com.quaritor.media.ls_video_portrait.views;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class LsProgressBar extends ImageView {

    public LsProgressBar(Context context) {
        super(context);
        init();
    }

    public LsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public LsProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init(){

    }

    private float degrees = 0;  //旋转角度

    @Override
    public void draw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        canvas.rotate(degrees,w/2f,h/2f); //围绕此点进行旋转
        super.draw(canvas);
    }

    private Timer timer;
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // invalidate must run on the main thread, so the timer thread reaches it through this
            // Handler.
            if (msg.what == 1){
                invalidate();
            }
        }
    };

    void startTimer(){
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // At 30 degrees per 60 ms tick, a full turn takes 12 ticks, 720 ms.
                degrees += 30;
                mainHandler.sendEmptyMessage(1);
            }
        };
        timer.schedule(task,0, 60); //立即开始，每隔60毫秒执行一次run方法
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE){
            startTimer();
        }else if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
