/*
 * An ImageView that, before each draw, hands itself to an AspectHandler holding the ratio set
 * through setAspectRatio.
 */
package com.quaritor.media.ls_video_portrait.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BgImageView extends ImageView {

    private final AspectHandler aspectHandler = new AspectHandler();

    public BgImageView(Context context) {
        super(context);
    }

    public BgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BgImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stores the ratio and invalidates, so onDraw runs again and passes the view to chanageLayout
     * with the new value.
     */
    void setAspectRatio(float ratio) {
        aspectHandler.setAspectRatio(ratio);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        aspectHandler.chanageLayout(this);
        super.onDraw(canvas);
    }
}
