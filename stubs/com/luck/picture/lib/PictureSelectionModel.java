// Stand-in for PictureSelector v2 (the served v3 has another API): the picker's settings, then
// forResult opens PictureSelectorActivity with them. The plain picker has no camera, tips or
// video preview and always returns the one item tapped, so those settings change nothing.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureSelectorUIStyle;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;

public class PictureSelectionModel {
    /** The settings of the picker that is open; one at a time, as the picker is one screen. */
    static PictureSelectionModel current;

    private final Activity activity;
    final int chooseMode;
    ImageEngine imageEngine;
    int videoMinSecond;
    PictureSelectorUIStyle uiStyle = PictureSelectorUIStyle.ofNewStyle();
    PictureWindowAnimationStyle windowAnimationStyle;
    OnResultCallbackListener<LocalMedia> listener;

    PictureSelectionModel(Activity activity, int chooseMode) {
        this.activity = activity;
        this.chooseMode = chooseMode;
    }

    public PictureSelectionModel imageEngine(ImageEngine imageEngine) {
        this.imageEngine = imageEngine;
        return this;
    }

    public PictureSelectionModel isCamera(boolean isCamera) {
        return this;
    }

    public PictureSelectionModel isShowTips(boolean isShowTips) {
        return this;
    }

    public PictureSelectionModel isPreviewVideo(boolean isPreviewVideo) {
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        return this;
    }

    public PictureSelectionModel isSingleDirectReturn(boolean isSingleDirectReturn) {
        return this;
    }

    public PictureSelectionModel videoMinSecond(int videoMinSecond) {
        this.videoMinSecond = videoMinSecond;
        return this;
    }

    public PictureSelectionModel setPictureUIStyle(PictureSelectorUIStyle uiStyle) {
        this.uiStyle = uiStyle;
        return this;
    }

    public PictureSelectionModel setPictureWindowAnimationStyle(PictureWindowAnimationStyle windowAnimationStyle) {
        this.windowAnimationStyle = windowAnimationStyle;
        return this;
    }

    public void forResult(OnResultCallbackListener<LocalMedia> listener) {
        this.listener = listener;
        current = this;
        activity.startActivity(new Intent(activity, PictureSelectorActivity.class));
        if (windowAnimationStyle != null) {
            activity.overridePendingTransition(windowAnimationStyle.activityEnterAnimation, 0);
        }
    }
}
