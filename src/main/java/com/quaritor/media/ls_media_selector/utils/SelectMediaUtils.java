/*
 * Opens the picture-selector gallery for a single image or video and sends the chosen item's file
 * path back through a Flutter MethodChannel.Result, an optional OnResultCallbackListener, or both.
 * The style is built first and then handed to the selector builder. The builder's callback answers
 * the result before it forwards the full list to the listener. Either target may be null, and a
 * cancelled pick answers the result with null.
 */
package com.quaritor.media.ls_media_selector.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.R;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureSelectorUIStyle;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;

import io.flutter.plugin.common.MethodChannel;

import java.util.List;

public class SelectMediaUtils {
    public static void start(Activity activity,
                             final MethodChannel.Result result,
                             OnResultCallbackListener<LocalMedia> listener) {
        // Starts from the library's new style and overrides only the top bar and the background: a
        // white bar and container, black title text with the default title, a transparent album
        // background and a grey close icon as the back button.
        PictureSelectorUIStyle ofStyle = PictureSelectorUIStyle.ofNewStyle();
        ofStyle.isdDefTitle = true;
        ofStyle.picture_top_titleBarBackgroundColor = 0xffffffff;
        ofStyle.picture_top_titleAlbumBackground = R.color.picture_color_transparent;
        ofStyle.picture_top_titleTextColor = 0xff000000;
        ofStyle.picture_top_leftBack = R.drawable.picture_icon_close_grey;

        ofStyle.picture_container_backgroundColor = 0xffffffff;

        // With SINGLE mode and isSingleDirectReturn, one tap returns the pick at once with no
        // confirm step; the camera entry, tips and video preview are all turned off.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofAll())
                .imageEngine(GlideEngine.createGlideEngine())
                .isCamera(false)
                .isShowTips(false)
                .isPreviewVideo(false)
                .selectionMode(PictureConfig.SINGLE)
                .isSingleDirectReturn(true)
                .setPictureUIStyle(ofStyle)
                .setPictureWindowAnimationStyle(PictureWindowAnimationStyle.ofCustomWindowAnimationStyle(
                        R.anim.picture_anim_up_in, R.anim.picture_anim_down_out))
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> list) {

                        if (result != null) {
                            // Assumes the list holds at least one item. The path comes from
                            // getAndroidQToPath, falling back to getPath when that value is null
                            // or empty.
                            LocalMedia localMedia = list.get(0);
                            String targetPath = TextUtils.isEmpty(localMedia.getAndroidQToPath()) ? localMedia.getPath() : localMedia.getAndroidQToPath();
                            result.success("" + targetPath);
                        }

                        if (listener != null)
                            listener.onResult(list);
                    }

                    @Override
                    public void onCancel() {

                        if (result != null)
                            result.success(null);

                        if (listener != null)
                            listener.onCancel();
                    }
                });
    }
}
