/*
 * Translucent black strip drawn against the right edge of this view. Its width comes from
 * setLeftMask, and it is inset top and bottom by the thumb stroke dimension.
 */
package com.quaritor.media.ls_video_cut.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.quaritor.media.ls_video_cut.R;

public class VideoCutLeftMask extends View {
    /**
     * 0 leaves nothing shaded until a width is set.
     */
    private float leftMask = 0;

    private Paint maskPaint;
    float thumbStrokeSize;

    public VideoCutLeftMask(Context context) {
        super(context);
        init();
    }

    public VideoCutLeftMask(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoCutLeftMask(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        thumbStrokeSize = getResources().getDimension(R.dimen.video_cut_thumb_stroke_size);
        maskPaint = new Paint();
        // An alpha of 0x99 is about 60% opaque black.
        maskPaint.setColor(Color.parseColor("#99000000"));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Example: a view 300 wide with leftMask 80 shades x from 220 to 300, grown leftward from
        // the right edge.
        canvas.drawRect(getWidth() - leftMask, thumbStrokeSize, getWidth(), getHeight() - thumbStrokeSize, maskPaint);
    }

    public void setLeftMask(float leftMask) {
        this.leftMask = leftMask;
        // invalidate makes the next draw pick up the new width.
        invalidate();
    }
}
