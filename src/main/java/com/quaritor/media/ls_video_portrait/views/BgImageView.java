package com.quaritor.media.ls_video_portrait.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * ImageView that shrinks its own layout params once so the given width/height ratio fits inside
 * its current size.
 */
public class BgImageView extends ImageView {

    float ratio = 0.0f;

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
     * A ratio of 0 or less leaves the size unchanged.
     */
    void setAspectRatio(float ratio) {
        this.ratio = ratio;
        isChanageLayout = false;
        invalidate();
    }

    private boolean isChanageLayout = false;

    @Override
    protected void onDraw(Canvas canvas) {
        // The flag limits the resize to once per setAspectRatio. For example, a 1000x1000 view
        // with ratio 0.5 gives 1000/0.5=2000>1000, so w becomes 500 and h stays 1000.
        if (!isChanageLayout && ratio > 0){
            int w = getWidth();
            int h = getHeight();
            if (w / ratio > h){
                //横向截取后的长度
                w = (int) (h * ratio);
            }else {
                //纵向截取后的高度
                h = (int) (w / ratio );
            }
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.width = w;
            layoutParams.height = h;
            setLayoutParams(layoutParams);
            isChanageLayout = true;
        }
        super.onDraw(canvas);
    }
}
