/*
 * Translucent black strip drawn from the left edge of this view out to rightMask. It is inset top
 * and bottom by the thumb stroke dimension, and setRightMask changes its extent.
 */
package com.quaritor.media.ls_video_cut.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.quaritor.media.ls_video_cut.R;

public class VideoCutRightMask extends View {
    /**
     * -1 is a marker meaning "not set yet", which the first draw replaces with the full width.
     */
    private float rightMask = -1;
    private Paint maskPaint;
    float thumbStrokeSize;

    public VideoCutRightMask(Context context) {
        super(context);
        init();
    }

    public VideoCutRightMask(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoCutRightMask(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        thumbStrokeSize = getResources().getDimension(R.dimen.video_cut_thumb_stroke_size);
        maskPaint = new Paint();
        maskPaint.setColor(Color.parseColor("#99000000"));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Until setRightMask is called, the shade covers the whole view. The replacement width is
        // then kept for later draws.
        if (rightMask == -1) {
            rightMask = getWidth();
        }
        // Example: rightMask 450 shades x from 0 to 450 regardless of the view's width.
        canvas.drawRect(0, thumbStrokeSize, rightMask, getHeight() - thumbStrokeSize, maskPaint);
    }

    public void setRightMask(float rightMask) {
        this.rightMask = rightMask;
        // invalidate makes the next draw pick up the new extent.
        invalidate();
    }
}
