/*
 * Pulls evenly spaced frames from a video on a background thread, scales each one so its longer
 * side matches the requested size, and hands them to a listener on the main thread.
 * createVideoThumbs builds a main-looper Handler and then starts a Thread. The thread opens the
 * video with MediaMetadataRetriever and reads its duration. It then posts an onStart count, one
 * onLoadThumb per decoded frame and a final onLoadSuccess. All messages go from that one thread to
 * that one Handler, so the listener sees them in this order.
 */
package com.quaritor.media.ls_video_cut.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

public class VideoThumbUtils {

    private static final String TAG = "dddd";
    private static final int MSG_ONSTART = 0;
    private static final int MSG_ONLOADTHUMB = 1;


    /**
     * gapDuration is the spacing between frames in milliseconds, and 0 falls back to 1000. Only
     * the larger of imageWidth and imageHeight affects scaling.
     */
    public static void createVideoThumbs(final Context context,final String videoFilePath, final int gapDuration, final int imageWidth, final int imageHeight, final OnThumbListener onThumbListener) {
        Handler mainHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what 0 carries the expected count in arg1, 1 carries a scaled Bitmap in obj, and
                // 2 marks the end.
                if (msg.what==MSG_ONSTART ){
                    onThumbListener.onStart(msg.arg1);
                }else  if (msg.what==MSG_ONLOADTHUMB){
                    onThumbListener.onLoadThumb((Bitmap)msg.obj);
                }else  if (msg.what==2){
                    onThumbListener.onLoadSuccess();
                }
            }
        };
        Thread thread = new Thread(){
            @Override
            public void run() {
                super.run();
                MediaMetadataRetriever mMediaMetadataRetriever = new MediaMetadataRetriever();
                // Strings starting with "content" are parsed as a content URI and opened through
                // the ContentResolver. Anything else goes to setDataSource as a plain file path.
                if (videoFilePath.startsWith("content")) {
                    Uri uri = Uri.parse(videoFilePath);
                    final ContentResolver contentResolver = context.getContentResolver();
                    ParcelFileDescriptor descriptor = null;
                    try {
                        descriptor = contentResolver.openFileDescriptor(uri, "r");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // If the URI cannot be opened, the thread ends before sending any message,
                        // so the listener gets no callback at all.
                        return;
                    }
                    mMediaMetadataRetriever.setDataSource(descriptor.getFileDescriptor());
                    try {
                        // setDataSource(FileDescriptor) lets the caller close the descriptor once
                        // the call returns.
                        descriptor.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    mMediaMetadataRetriever.setDataSource(videoFilePath);
                }
                String duration = mMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                Log.d(TAG, "duration = " + duration);
                // A missing duration makes parseInt throw and leaves 0. The count is then 0, the
                // loop is skipped, and only the end message is sent.
                int videoLength = 0;
                try {
                    videoLength = Integer.parseInt(duration);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                int position = 0;

                int bitmapPosition = 0;
                if (gapDuration == 0) {
                    bitmapPosition = 1000;
                } else {
                    bitmapPosition = gapDuration;
                }

                Message messageStart = mainHandler.obtainMessage();
                messageStart.what = MSG_ONSTART;
                // This is integer division: a 10500 ms video with a 1000 ms gap reports 10.
                messageStart.arg1 = videoLength / bitmapPosition;
                mainHandler.sendMessage(messageStart);
                // Frames are requested at 0, gap, 2·gap and so on while below the length. A null
                // frame sends nothing, but the position still advances.
                while (position < videoLength) {
                    long t1 = System.nanoTime();
                    Log.d(TAG, "getFrameAtTime time = " + position);
                    // position is in milliseconds, getFrameAtTime expects microseconds
                    Bitmap bitmapOriginal = mMediaMetadataRetriever.getFrameAtTime(position * 1000L);
                    if (bitmapOriginal != null) {
                        int width = bitmapOriginal.getWidth();
                        int height = bitmapOriginal.getHeight();
                        // Scale example: a 1920x1080 frame with a requested 120x160 gives toLength
                        // 160 and scale 160/1920. The result is 160x90, so the aspect ratio is
                        // kept.
                        int maxLength = Math.max(width, height);
                        // 获取缩放比
                        int toLength = Math.max(imageWidth, imageHeight);
                        float scale = (float) toLength / maxLength;

                        int destWidth = (int) (width * scale);
                        int destHeight = (int) (height * scale);

                        // 直接在创建Bitmap时就缩放图像
                        Bitmap createScaledBitmap = Bitmap.createScaledBitmap(bitmapOriginal, destWidth, destHeight, false);
                        // The full-size frame is recycled once the scaled copy exists, and only
                        // the scaled bitmap goes to the listener.
                        bitmapOriginal.recycle();

                        long t2 = System.nanoTime();
                        float total_ms = (t2 - t1) * 1.0f / 1000000;
                        Log.d(TAG, "cost time in millis = " + total_ms);


                        Message messageonloadthum = mainHandler.obtainMessage();
                        messageonloadthum.what = MSG_ONLOADTHUMB;
                        messageonloadthum.obj = createScaledBitmap;
                        mainHandler.sendMessage(messageonloadthum);
                    }
                    position = position + bitmapPosition;
                }
                // The end message is sent whether or not any frame decoded.
                mainHandler.sendEmptyMessage(2);
                try {
                    // The retriever is released only after the loop has finished.
                    mMediaMetadataRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Callbacks run on the main thread: onStart once, onLoadThumb per frame, then onLoadSuccess.
     */
    public interface OnThumbListener {
        void onStart(int count);
        void onLoadThumb(Bitmap bitmap);
        void onLoadSuccess();
    }

}
