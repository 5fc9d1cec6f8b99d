/*
 * Opens the picture-selector gallery limited to videos for a single pick, and returns the chosen
 * file path to Flutter, to a listener, or both. The two-argument overloads pass null for the
 * missing target, so the three-argument method must accept either one as null. Unlike the
 * all-media picker, it supplies a fixed title text, turns tips on and rejects videos shorter than
 * 3 seconds.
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

public class SelectVideoUtils {
    public static void startOne(Activity activity, OnResultCallbackListener<LocalMedia> listener) {
        startOne(activity, null, listener);
    }

    public static void startOne(Activity activity, final MethodChannel.Result result) {
        startOne(activity, result, null);
    }

    public static void startOne(Activity activity,
                                final MethodChannel.Result result,
                                OnResultCallbackListener<LocalMedia> listener) {
        PictureSelectorUIStyle ofStyle = PictureSelectorUIStyle.ofNewStyle();
        // isdDefTitle is false and a fixed titleText is supplied; the remaining values match the
        // all-media picker's white bar and container, black title text, transparent album
        // background and grey close icon.
        ofStyle.isdDefTitle = false;
        ofStyle.titleText = "最近项目";
        ofStyle.picture_top_titleBarBackgroundColor = 0xffffffff;
        ofStyle.picture_top_titleAlbumBackground = R.color.picture_color_transparent;
        ofStyle.picture_top_titleTextColor = 0xff000000;
        ofStyle.picture_top_leftBack = R.drawable.picture_icon_close_grey;

        ofStyle.picture_container_backgroundColor = 0xffffffff;

        // Single selection with direct return ends the picker on the first tap; there is no camera
        // entry and video preview is off.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofVideo())
                .imageEngine(GlideEngine.createGlideEngine())
                .isCamera(false)
                .isShowTips(true)
                .isPreviewVideo(false)
                .selectionMode(PictureConfig.SINGLE)
                .isSingleDirectReturn(true)
                .videoMinSecond(3)//限制视频最小时长
                .setPictureUIStyle(ofStyle)
                .setPictureWindowAnimationStyle(PictureWindowAnimationStyle.ofCustomWindowAnimationStyle(
                        R.anim.picture_anim_up_in, R.anim.picture_anim_down_out))
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> list) {

                        if (result != null) {
                            // Requires a non-empty list. The result gets getAndroidQToPath when it
                            // is non-empty and otherwise getPath; the listener then receives the
                            // whole list.
                            LocalMedia localMedia = list.get(0);
                            String targetPath = TextUtils.isEmpty(localMedia.getAndroidQToPath()) ? localMedia.getPath() : localMedia.getAndroidQToPath();
                            result.success("" + targetPath);
                        }

                        if (listener != null)
                            listener.onResult(list);
                    }

                    @Override
                    public void onCancel() {

                        // On cancel the Flutter call is still answered, with null, so the Dart
                        // caller is not left waiting for a reply.
                        if (result != null)
                            result.success(null);

                        if (listener != null)
                            listener.onCancel();
                    }
                });
    }
}
