/*
 * Image view that spins while its window is visible. A Timer adds 30 degrees every 60 ms and asks
 * a main-thread Handler to redraw. draw then rotates the canvas about the view's centre by the
 * accumulated angle before drawing the image. Hiding the window cancels the timer.
 */
package com.quaritor.media.ls_video_cut.views;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.Timer;
import java.util.TimerTask;

public class LsProgressBar extends AppCompatImageView {
    private float degrees = 0;
    private Timer timer;

    /**
     * TimerTask runs on the timer's own thread, so the redraw is routed through this main-looper
     * Handler before invalidate is called.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                invalidate();
            }
        }
    };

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

    void init() {

    }


    @Override
    public void draw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        canvas.rotate(degrees, ((float) width) / 2, ((float) height) / 2);
        super.draw(canvas);
    }


    /**
     * A new Timer is created on each call and stored in the field, which the hide path later
     * cancels.
     */
    void startTimer() {
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Twelve ticks make a full turn, about 720 ms.
                degrees = degrees + 30;
                mainHandler.sendEmptyMessage(1);
            }
        };
        timer.schedule(timerTask, 0, 60);
    }


    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            startTimer();
        } else {
            // Cancelling stops further ticks. degrees keeps its value, so spinning resumes from
            // the same angle.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }


}
