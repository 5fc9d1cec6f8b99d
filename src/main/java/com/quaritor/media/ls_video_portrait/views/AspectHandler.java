package com.quaritor.media.ls_video_portrait.views;

import android.view.View;
import android.view.ViewGroup;

/**
 * Shrinks a view's layout params once per setAspectRatio so the given width/height ratio fits
 * inside its current size, as BgImageView and VideoSufaceView do in their onDraw.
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
        if (!isChanageLayout && ratio > 0) {
            int w = view.getWidth();
            int h = view.getHeight();
            if (w / ratio > h) {
                w = (int) (h * ratio);
            } else {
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
