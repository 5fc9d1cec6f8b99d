/*
 * Takes the first frame of a video on a worker thread and hands it to a listener, then saves it as
 * a PNG and asks the Flutter controller to matte it. The Base64 result is decoded back into a
 * bitmap for the same listener. Video matting is delegated to the controller, and the returned
 * mask video is downloaded with Glide before its local path is reported. Merging evens out the
 * output size and forwards everything to MerageVideoHandler. Frame-path callbacks reach the
 * listener through a main-looper Handler, so a listener can be called twice: flag 0 for the raw
 * frame or a failure, then flag 1 for the matted image.
 */
package com.quaritor.media.ls_video_portrait.handlers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quaritor.media.ls_video_portrait.views.LsVideoProtrait;
import com.quaritor.media.ls_video_portrait.views.VideoProtraitPageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class MattingHandler {

    /**
     * Used to save the frame PNG and passed on to merging; when it is null the frame path delivers
     * the raw frame but never starts matting.
     */
    private final Context context;

    public MattingHandler(Context context){
        this.context=context;
    }

    /**
     * 从视频获取第一张图片并抠图
     * @param videoFilePath
     * @param onBitmapMattingListener
     */
    public void mattingFristPictureByVideo(VideoProtraitPageView.FlutterController flutterController, String videoFilePath, OnBitmapMattingListener onBitmapMattingListener){
        FristPicExeThread fristPicExeThread=new FristPicExeThread(flutterController,videoFilePath,onBitmapMattingListener);
        fristPicExeThread.start();

    }

    /**
     * run() does the slow retrieval off the main thread and posts each result as a Message to
     * mainHandler, so listener and controller calls all happen on the main thread.
     */
    private class FristPicExeThread extends Thread{

        private final String videoFilePath;
        private final OnBitmapMattingListener listener;
        private final VideoProtraitPageView.FlutterController flutterController;
        /**
         * Message codes read by handleMessage; each stage of the frame path posts exactly one of
         * them.
         */
        private final int ON_GET_FRIST_BITMAP_ERROR=-1;
        private final int ON_GET_FRIST_BITMAP=0;
        private final int ON_START_MATTING=1;
        private final int ON_MATTING_SUCCESS=2;
        private final Handler mainHandler;
        FristPicExeThread(VideoProtraitPageView.FlutterController flutterController,String videoFilePath,OnBitmapMattingListener onBitmapMattingListener){
            this.flutterController=flutterController;
            this.videoFilePath=videoFilePath;
            this.listener=onBitmapMattingListener;
            // Bound to the main looper no matter which thread builds this object, so messages sent
            // from run() are handled on the main thread.
            mainHandler=newMainHandler();
        }

        private Handler newMainHandler(){
            return new Handler(Looper.getMainLooper()){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if(msg.what==ON_GET_FRIST_BITMAP_ERROR){
                        // Failure is reported through onSuccess with a null bitmap and flag 0, so
                        // listeners must null-check the bitmap.
                        if(listener!=null) listener.onSuccess(null,0);
                    }else if(msg.what==ON_GET_FRIST_BITMAP){
                        if(listener!=null) listener.onSuccess((Bitmap) msg.obj,0);
                    }else if(msg.what==ON_START_MATTING){
                       // msg.obj holds the saved PNG path; the controller's reply is posted back
                       // as a new message instead of calling the listener inline.
                       flutterController.startPicPortrait(msg.obj.toString(), new VideoProtraitPageView.OnOnePicPortraitCallBack() {
                           @Override
                           public void onSuccess(String url) {
                               // A null or empty reply only shows a toast, so the listener never
                               // gets a flag-1 call in that case.
                               if (mainHandler != null && url != null && url.length() > 0) {
                                   Message msg = mainHandler.obtainMessage();
                                   msg.what = ON_MATTING_SUCCESS;
                                   msg.obj = url;
                                   mainHandler.sendMessage(msg);
                                   return;
                               }
                               if (flutterController != null) {
                                   flutterController.showToast("抠图失败");
                               }
                           }
                       });
                    }else if(msg.what==ON_MATTING_SUCCESS){
                        if(listener!=null) {
                            // The reply is treated as Base64 image bytes, not as a link; if the
                            // bytes are not an image, decodeByteArray gives null and the listener
                            // gets null with flag 1.
                            byte[] decode = Base64.decode(msg.obj.toString(), Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                            listener.onSuccess(bitmap,1);
                        }
                    }
                }
            };
        }

        @Override
        public void run() {
            super.run();
            Log.d("dddd","=============获取首帧图videoFilePath:"+videoFilePath);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // A missing or unreadable video leaves bitmap null and is reported as a failure.
            Bitmap bitmap = null;
            try {
                retriever.setDataSource(videoFilePath);//获得视频第一帧的Bitmap对象
                // Asks for the sync frame nearest 1 microsecond, which is the start of the video;
                // the no-argument call is the fallback when no frame comes back.
                bitmap = retriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if(bitmap==null) bitmap = retriever.getFrameAtTime();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if(bitmap==null){
                Log.d("dddd","=============获取首帧图失败~==============");
                mainHandler.sendEmptyMessage(ON_GET_FRIST_BITMAP_ERROR);
            }else{
                try {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // Caps the longest side at 1900 while keeping the aspect ratio; for example
                    // 3840x2160 gives a scale of 1900/3840 ≈ 0.495, which is about 1900x1069.
                    if (width >= 2000 || height >= 2000) {
                        float scale = 1900.0f / Math.max(width,height);
                        Matrix matrix = new Matrix();
                        matrix.postScale(scale, scale);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                    }
                    // The raw frame is delivered before the PNG is written, so the listener may
                    // use this bitmap while the worker thread is still compressing it.
                    Message msg=mainHandler.obtainMessage();
                    msg.what=ON_GET_FRIST_BITMAP;
                    msg.obj=bitmap;
                    mainHandler.sendMessage(msg);

                    if(context!=null){
                        String fileDir=context.getExternalFilesDir(null).getAbsolutePath();
                        // The file name is fixed, so each call overwrites the previous frame file.
                        String fPath=fileDir+"/fristBitmap.png";
                        FileOutputStream fos=new FileOutputStream(new File(fPath));
                        // PNG is lossless and ignores the quality argument.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        // The stream is closed before ON_START_MATTING is sent so the file is
                        // complete when the controller reads it; an IOException skips matting
                        // after the raw frame has already been delivered.
                        fos.close();
                        Message fmsg=mainHandler.obtainMessage();
                        fmsg.what=ON_START_MATTING;
                        fmsg.obj=fPath;
                        mainHandler.sendMessage(fmsg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                // Reached on both the success and the failure path, so the retriever is always
                // released.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 使用video抠像完成后回调直接使用合成视频进行视频合成
     * @param onVideoMattingListener
     */
    public void doVideoMatting(Context context, VideoProtraitPageView.FlutterController flutterController,String videoFilePath, OnVideoMattingListener onVideoMattingListener){
        // Glide below uses the context parameter, not the field.
        flutterController.startVideoPortrait(videoFilePath, new VideoProtraitPageView.OnStartVideoPortraitListener() {
            @Override
            public void onSuccess(String maskVideoUrl) {
                // A non-empty URL is fetched with downloadOnly into Glide's cache, and the cached
                // file's absolute path goes to the listener.
                if (maskVideoUrl != null && maskVideoUrl.length() > 0) {
                    Log.d("dddd", "==============mask视频开始下载~");
                    Glide.with(context).downloadOnly().load(maskVideoUrl).listener(new RequestListener<File>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                            Log.d("dddd","==============mask文件下载失败~");
                            // On download failure the listener is not called; only a toast is
                            // shown. Returning false leaves Glide's default failure handling in
                            // place.
                            if(flutterController!=null) flutterController.showToast("net error");
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                            if (onVideoMattingListener != null&&resource!=null) {
                                onVideoMattingListener.onSuccess(resource.getAbsolutePath());
                            }
                            return false;
                        }
                    }).preload();
                } else {
                    Log.d("dddd", "---------------startVideoPortrait--------------");
                    if (onVideoMattingListener != null) {
                        // An empty string tells the listener that no mask video came back.
                        onVideoMattingListener.onSuccess("");
                    }
                }
            }
        });
    }

    public void mergeVideo(List<LsVideoProtrait.Item> items,int videoWidth, int videoHeight, String fileDir, String peopleVideoFilePath, String peopleMaskVideoFilePath,int bgType, String bgVideoFilePath, Bitmap bgBitmap, MerageVideoHandler.OnMergeListener mergeListener){
        // Odd sizes are reduced by one, so 1081x1921 becomes 1080x1920, because video encoders
        // using 4:2:0 chroma need even dimensions.
        if(videoWidth%2!=0) videoWidth--;
        if(videoHeight%2!=0) videoHeight--;
        Log.d("dddd","===============videoWidth:"+videoWidth+"    videoHeight:"+videoHeight +"      bgType:"+bgType);
        Log.d("dddd","===============peopleVideoFilePath:"+peopleVideoFilePath);
        Log.d("dddd","===============peopleMaskVideoFilePath:"+peopleMaskVideoFilePath);
        Log.d("dddd","===============bgVideoFilePath:"+bgVideoFilePath);
        MerageVideoHandler.startMerageVideo(context,items,videoWidth, videoHeight, peopleVideoFilePath, peopleMaskVideoFilePath, fileDir, bgType, bgBitmap, bgVideoFilePath, mergeListener);

    }

    /**
     * mattingFlag is 0 for the raw frame or for failure (bitmap null), and 1 for the matted image
     * (bitmap may be null if decoding failed).
     */
    public interface OnBitmapMattingListener{
        public void onSuccess(Bitmap bitmap,int mattingFlag);
    }
    /**
     * resultFlag is the local mask file path, or an empty string when the controller returned no
     * mask.
     */
    public interface OnVideoMattingListener{
        public void onSuccess(String resultFlag);
    }
}
