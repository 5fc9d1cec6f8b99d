/*
 * Draws a progress ring: a black track with a white arc that sweeps clockwise from twelve o'clock
 * and has rounded ends. setProgress turns progress into a whole-degree sweep against max and
 * invalidates. draw paints into an offscreen layer so the DST_OUT paint cuts only that layer.
 */
package com.quaritor.media.ls_video_portrait.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class MerageProgressBar extends View {

    private int max = 100;
    private Paint artPaint;
    private Paint circlePaint;
    private Paint circleInPaint;
    private int strokeWidth = 20;
    private int angle = 0;

    public MerageProgressBar(Context context) {
        super(context);
        init();
    }

    public MerageProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MerageProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setMax(int max) {
        this.max = max;
    }


    public void setProgress(float progress) {
        // For max 100 and progress 25 the sweep is 90 degrees; the cast drops fractions, so 12.9
        // gives 46.
        angle = (int) (progress * 360.0f /max);
        invalidate();
    }

    private void setStrokeWidth(int width) {
        strokeWidth = width;
    }


    private void init(){
        artPaint = new Paint();
        circlePaint = new Paint();
        circleInPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        artPaint.setColor(Color.WHITE);
        circlePaint.setColor(Color.BLACK);
        circleInPaint.setColor(Color.WHITE);
        // DST_OUT erases what it covers in the destination, so this paint's colour never shows.
        circleInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        artPaint.setAntiAlias(true);
        circlePaint.setAntiAlias(true);
        circleInPaint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int w = getWidth();
        int h = getHeight();

        canvas.saveLayerAlpha(0,0,w,h,255,Canvas.ALL_SAVE_FLAG);
        RectF outterOval = new RectF(0,0,w,h);  //最外层矩形（R）
        RectF innerOval = new RectF(strokeWidth,strokeWidth,w -strokeWidth,h-strokeWidth);//中间的圆（S）
        canvas.drawCircle(w/2f,h/2f,w/2f,circlePaint);//绘制黑背景（D)
        canvas.drawArc(outterOval,-90,angle,true,artPaint);//绘制白色的扇形(C)
        // Drawn last, this inner oval clears the centre of both disc and sector, leaving a ring
        // strokeWidth wide.
        canvas.drawArc(innerOval,0,360,true,circleInPaint);  //画中间的圆（S)
        canvas.drawCircle(w/2f,strokeWidth/2f,strokeWidth/2f,artPaint);
        int mw = w/2;
        int mh = h/2;
        // The end cap sits at distance mw - strokeWidth/2 from the centre: angle 0 puts it at the
        // top, and 90 puts it at the right.
        canvas.drawCircle((float)(mw+(mw-strokeWidth/2)*Math.sin(Math.toRadians(180-angle))),
                (float)(mh+(mw - strokeWidth/2)*Math.cos(Math.toRadians(180-angle))),
                strokeWidth/2f,artPaint);
        canvas.restore();
    }
}
