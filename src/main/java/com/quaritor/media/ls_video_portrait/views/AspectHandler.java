package com.quaritor.media.ls_video_portrait.views;

import android.view.View;
import android.view.ViewGroup;

/**
 * Shrinks a view's layout params once per setAspectRatio so the given width/height ratio fits
 * inside its current size; the views of the preview call chanageLayout as they draw.
 */
class AspectHandler {
    private float ratio = 0.0f;
    private boolean isChanageLayout = false;

    /**
     * A ratio of 0 or less leaves the size unchanged.
     */
    void setAspectRatio(float ratio) {
        this.ratio = ratio;
        isChanageLayout = false;
    }

    void chanageLayout(View view) {
        // The flag limits the resize to once per setAspectRatio. For example, a 1000x1000 view
        // with ratio 0.5 gives 1000/0.5=2000>1000, so w becomes 500 and h stays 1000.
        if (!isChanageLayout && ratio > 0) {
            int w = view.getWidth();
            int h = view.getHeight();
            if (w / ratio > h) {
                //横向截取后的长度
                w = (int) (h * ratio);
            } else {
                //纵向截取后的高度
                h = (int) (w / ratio);
            }
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = w;
            layoutParams.height = h;
            view.setLayoutParams(layoutParams);
            isChanageLayout = true;
        }
    }
}
