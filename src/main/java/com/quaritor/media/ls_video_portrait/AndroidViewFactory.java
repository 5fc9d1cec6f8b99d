/*
 * Hosts a native portrait-editing page inside a Flutter platform view and relays the page's
 * requests back to Dart over one MethodChannel. create turns the creation arguments (a JSON list
 * of backgrounds and a video path) into a VideoProtraitPlatformView. That view builds its
 * VideoProtraitPageView lazily in getView, once setRealActivity has supplied an Activity. The
 * factory keeps the last view it created so setUploadVideoProgress can forward progress to it. The
 * page calls back through flutterController, which turns each call into an invokeMethod and maps
 * Dart's replies, including errors, into listener callbacks.
 */
package com.quaritor.media.ls_video_portrait;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.quaritor.media.ls_video_portrait.beans.BgMaterialBean;
import com.quaritor.media.ls_video_portrait.views.VideoProtraitPageView;

import io.flutter.Log;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public class AndroidViewFactory extends PlatformViewFactory {
    /**
     * Every flutterController call goes through this channel, so all views from this factory share
     * it.
     */
    private MethodChannel methodChannel;
    /**
     * Must be set before Flutter asks for the view; until then getView returns null.
     */
    private Activity realActivity;

    /**
     * Only this view, the one from the latest create call, receives upload progress.
     */
    private VideoProtraitPlatformView videoProtraitPlatformView;

    public AndroidViewFactory(MethodChannel methodChannel) {
        super(StandardMessageCodec.INSTANCE);
        this.methodChannel = methodChannel;
    }

    public void setRealActivity(Activity realActivity) {
        this.realActivity = realActivity;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        List<BgMaterialBean> listMaterial = null;
        String videoFilePath = null;

        // When args is not a Map, both values stay null and the view is built with no backgrounds
        // and no video path.
        if (args instanceof Map) {
            Map<String, Object> params = (Map<String, Object>) args;
            if (params.containsKey("jsonListBg")) {
                Object jsonListBg = params.get("jsonListBg");
                // A key that is present but mapped to null throws NullPointerException here and
                // aborts creation; a missing key is simply skipped.
                Objects.requireNonNull(jsonListBg);
                // The value must be a JSON array string; fastjson parses each element into a
                // BgMaterialBean.
                listMaterial = JSON.parseArray((String) jsonListBg, BgMaterialBean.class);
            }
            if (params.containsKey("videoFilePath")) {
                Object videoPath = params.get("videoFilePath");
                Objects.requireNonNull(videoPath);
                videoFilePath = (String) videoPath;
            }
        }

        Log.d("dddd", "=======================================on factory create");
        // Overwrites any earlier view, so a view created before this one stops receiving progress.
        videoProtraitPlatformView = new VideoProtraitPlatformView(listMaterial, videoFilePath);
        return videoProtraitPlatformView;
    }

    /**
     * Does nothing when no view exists or the last one was disposed.
     */
    public void setUploadVideoProgress(int progress, int total) {
        if (videoProtraitPlatformView != null)
            videoProtraitPlatformView.setUploadVideoProgress(progress, total);
    }

    class VideoProtraitPlatformView implements PlatformView {
        private VideoProtraitPageView videoProtraitView;
        private final List<BgMaterialBean> listMaterial;
        private final String videoFilePath;

        public void setUploadVideoProgress(int progress, int total) {
            if (videoProtraitView != null)
                videoProtraitView.setUploadVideoProgress(progress, total);
        }

        VideoProtraitPlatformView(List<BgMaterialBean> listMaterial, String videoFilePath) {
            this.listMaterial = listMaterial;
            this.videoFilePath = videoFilePath;
        }

        @Override
        public View getView() {
            // With no Activity yet this returns null, and a later call retries; once built, the
            // page view is reused for every later call.
            if (realActivity != null) {
                if (videoProtraitView == null)
                    videoProtraitView = new VideoProtraitPageView(realActivity, flutterController, listMaterial, videoFilePath);
            }
            return videoProtraitView;
        }

        @Override
        public void dispose() {
            if (videoProtraitView != null) {
                videoProtraitView.onDestroy();
            }
            // A disposed view gets no more progress, and the factory lets it go.
            if (videoProtraitPlatformView == this) videoProtraitPlatformView = null;
        }
    }


    /**
     * Shared by every page view this factory builds.
     */
    private final VideoProtraitPageView.FlutterController flutterController = new VideoProtraitPageView.FlutterController() {
        //上传本地视频
        @Override
        public void uploadVideo(Context context, String videoPath, VideoProtraitPageView.OnUploadVideoListener onUploadVideoListener) {
            // A null or empty path reports success with an empty result at once and sends nothing
            // over the channel.
            if (videoPath == null || "".equals(videoPath)) {
                if (onUploadVideoListener != null)
                    onUploadVideoListener.onSuccess("");
            } else {
                doUploadVideo(videoPath, onUploadVideoListener);
            }
        }

        // Each upload takes the next number, and only the reply whose number is still the latest
        // reaches its listener. Example: upload A gets 1, then upload B gets 2; A's reply then
        // arrives while the counter is 2, so it is dropped.
        private final AtomicInteger uploadVideoVersion = new AtomicInteger(0);

        private void doUploadVideo(String videoPath, VideoProtraitPageView.OnUploadVideoListener onUploadVideoListener) {
            final int nowVersion = uploadVideoVersion.addAndGet(1);
            Log.d("dddd", "--------------------->开始执行上传文件:" + videoPath);
            methodChannel.invokeMethod("uploadVideo", videoPath, new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    final String resultPath = result.toString();
                    if (onUploadVideoListener != null && nowVersion == uploadVideoVersion.get()) {
                        onUploadVideoListener.onSuccess(resultPath);
                    }
                }

                // Errors and notImplemented reach the listener as an empty path, like an upload of
                // no file.
                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    success("");
                }

                @Override
                public void notImplemented() {
                    success("");
                }
            });
        }

        //上传本地视频，并形象化
        @Override
        public void startVideoPortrait(String videoPath, VideoProtraitPageView.OnStartVideoPortraitListener onStartVideoPortraitListener) {
            // Unlike uploadVideo, there is no version check, so every reply reaches the listener;
            // an error or notImplemented as an empty mask path.
            methodChannel.invokeMethod("startVideoPortrait", videoPath, new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    final String resultPath = result.toString();
                    if (onStartVideoPortraitListener != null) {
                        onStartVideoPortraitListener.onSuccess(resultPath);
                    }
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    success("");
                }

                @Override
                public void notImplemented() {
                    success("");
                }
            });
        }


        @Override
        public void startPicPortrait(String imagePath, VideoProtraitPageView.OnOnePicPortraitCallBack onOnePicPortraitCallBack) {
            methodChannel.invokeMethod("startPicPortrait", imagePath, new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    final String resultPath = result.toString();
                    // An empty result is dropped, and error and notImplemented do nothing, so on
                    // failure the callback never fires.
                    if (!"".equals(resultPath)) {
                        if (onOnePicPortraitCallBack != null) {
                            onOnePicPortraitCallBack.onSuccess(resultPath);
                        }
                    }
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                }

                @Override
                public void notImplemented() {
                }
            });
        }

        @Override
        public void onClickCallBack() {
            methodChannel.invokeMethod("onClickCallBack", null);
        }

        @Override
        public void isCanSubmit(final VideoProtraitPageView.OnSubmitCallBack onSubmitCallBack) {
            // Dart's reply is passed on as is; an error or notImplemented reply arrives as null.
            methodChannel.invokeMethod("isCanSubmit", null, new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    Log.d("dddd", "isCanSubmit===================flutter回调给原生:result:" + result);
                    if (onSubmitCallBack != null) {
                        onSubmitCallBack.onSuccess(result);
                    }
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    Log.d("dddd", "isCanSubmit===================flutter回调给原生:error");
                    if (onSubmitCallBack != null) {
                        onSubmitCallBack.onSuccess(null);
                    }
                }

                @Override
                public void notImplemented() {
                    Log.d("dddd", "isCanSubmit===================flutter回调给原生:notImplemented");
                    if (onSubmitCallBack != null) {
                        onSubmitCallBack.onSuccess(null);
                    }
                }
            });
        }

        @Override
        public void showToast(String tips) {
            // The Dart-side method is named openToast.
            methodChannel.invokeMethod("openToast", tips);
        }

        @Override
        public void onClick(String method) {
            // The caller's string is used as the channel method name, with no argument.
            methodChannel.invokeMethod(method, null);
        }

        @Override
        public void onClick(String method, String path) {
            methodChannel.invokeMethod(method, path);
        }

        @Override
        public void onSubmit(String path) {
            methodChannel.invokeMethod("onSubmit", path);
        }

        @Override
        public void onVideoMergeSuccess(String path) {
            methodChannel.invokeMethod("onVideoMergeSuccess", path);
        }

        @Override
        public void onVideoMergeError(String path, String error) {
            // The error reaches Dart as a map, with the path under "name" and the message under
            // "error".
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("name", path);
            dataMap.put("error", error);
            methodChannel.invokeMethod("onVideoMergeError", dataMap);
        }

    };
}
