/*
 * A plain View whose init builds a red-backed TextView, holds it in child and requests its drawing
 * cache without scaling, while onDraw adds nothing to the drawing View does by itself.
 */
package com.quaritor.media.ls_video_portrait.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class TestView extends View {

    public TestView(Context context) {
        super(context);
        init();
    }

    public TestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private View child ;

    private void init(){
        child = new TextView(getContext());
        child.setBackgroundColor(Color.RED);
        child.getDrawingCache(false);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
