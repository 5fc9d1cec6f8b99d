/*
 * Cuts a time range out of a video into a new MP4 by copying compressed samples, without
 * re-encoding, while a progress dialog is shown. start queues a VideoCutTask on a single-thread
 * executor, so cuts run one at a time and share the extractor, muxer and track-index fields of the
 * outer class. Each task copies the video track and then the audio track, each pass starting from
 * a seek to the start time. It posts start, progress, success or error messages to a main-thread
 * handler, which drives the dialog and the listener. The input path, output path and listener must
 * be set before start.
 */
package com.quaritor.media.ls_video_cut.handler;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.annotation.NonNull;

import com.quaritor.media.ls_video_cut.dialogs.LsVideoCutDialog;
import com.quaritor.media.ls_video_cut.listeners.OnVideoCutListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoCutHandler {
    private LsVideoCutDialog lsVideoCutDialog;
    /**
     * Message codes that the cut task posts to mainHandler.
     */
    private final int MSG_CUT_VIDEO_START = 0;
    private final int MSG_CUT_VIDEO_PROGRESS = 1;
    private final int MSG_CUT_VIDEO_SUCCESS = 2;
    private final int MSG_CUT_VIDEO_ERROR = 3;


    /**
     * A single worker runs cuts in submission order, so two tasks never use the shared extractor
     * and muxer fields at the same time.
     */
    private final ExecutorService threadPool = Executors.newSingleThreadExecutor();


    private Context context;
    private String videoFilePath;
    private String videoCutFilePath;

    public void setOnVideoCutListener(OnVideoCutListener onVideoCutListener) {
        this.onVideoCutListener = onVideoCutListener;
    }

    private OnVideoCutListener onVideoCutListener;


    public VideoCutHandler(Context context) {
        this.context = context;
        // The dialog is built here on the caller's thread but is shown and updated only through
        // mainHandler.
        lsVideoCutDialog = LsVideoCutDialog.create(context);
    }

    /**
     * Returns at once. Times are in milliseconds, and the cut runs on the worker thread.
     */
    public void start(int startTime, int endTime) {
        Log.d("dddd", "===============开始执行裁剪:starttime:" + startTime + "   endTime:" + endTime);
        threadPool.execute(new VideoCutTask(startTime, endTime));
    }

    public void setVideoCutFilePath(String videoCutFilePath) {
        this.videoCutFilePath = videoCutFilePath;
    }

    public void setVideoFilePath(String videoFilePath) {
        this.videoFilePath = videoFilePath;
    }


    private class VideoCutTask implements Runnable {

        private final int startTime;
        private final int endTime;

        public VideoCutTask(int startTime, int endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }

        float progress = 0f;
        private void chanageProgress(float value, float totalValue) {
            // Progress is posted as whole numbers in arg1 and arg2, so the fraction is dropped:
            // 40.7 of 100 arrives as 40 of 100.
            Message message = mainHandler.obtainMessage();
            message.what = MSG_CUT_VIDEO_PROGRESS;
            message.arg1 = (int) value;
            message.arg2 = (int) totalValue;
            mainHandler.sendMessage(message);
        }

        @Override
        public void run() {
            try {
                progress=0f;
                // -1 until an audio track is found, so a video without one gets no audio pass.
                extractorAudioTrack = -1;
                // Posted before any file is opened, so the dialog appears even if opening fails;
                // the error message then dismisses it.
                mainHandler.sendEmptyMessage(MSG_CUT_VIDEO_START);
                mediaMuxer = new MediaMuxer(videoCutFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                mediaExtractor = new MediaExtractor();
                // Paths that start with content are read as content URIs through the
                // ContentResolver; any other path is read as a file path.
                if (videoFilePath.startsWith("content")) {
                    Uri uri = Uri.parse(videoFilePath);
                    ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
                    mediaExtractor.setDataSource(parcelFileDescriptor.getFileDescriptor());
                    // The descriptor is only needed for setDataSource and is closed right after
                    // it.
                    parcelFileDescriptor.close();
                } else {
                    mediaExtractor.setDataSource(videoFilePath);
                }
                int trackCount = mediaExtractor.getTrackCount();//获得通道数量
                // Every video and audio track is added to the muxer, and the indices keep the last
                // of each kind. Tracks of other mime types are not added. All addTrack calls
                // happen before mediaMuxer.start(), as the muxer requires.
                for (int index = 0; index < trackCount; index++) {
                    MediaFormat mediaFormat = mediaExtractor.getTrackFormat(index);
                    String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                    Log.d("dddd", "=============视频mime:" + mime);
                    if (mime.startsWith("video/")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            int rotationValue = 0;
                            try {
                                // The two-argument getInteger returns 0 when the format has no
                                // rotation key. On platforms without that overload it throws
                                // NoSuchMethodError, which is handled below.
                                rotationValue = mediaFormat.getInteger(MediaFormat.KEY_ROTATION, 0);
                            } catch (NoSuchMethodError noSuchMethodError) {
                                noSuchMethodError.printStackTrace();
                                // Fall back to reading the format's internal map when getInteger(String, int) is unavailable
                                try {
                                    Field field = mediaFormat.getClass().getDeclaredField("mMap");
                                    field.setAccessible(true);
                                    Object mapObj = field.get(mediaFormat);
                                    if (mapObj != null) {
                                        Map<String, Object> map = (Map<String, Object>) mapObj;
                                        if (map.containsKey(MediaFormat.KEY_ROTATION)) {
                                            Object rotaion = map.get(MediaFormat.KEY_ROTATION);
                                            // Concatenating with an empty string turns the stored
                                            // object into text before parsing, whatever its boxed
                                            // type.
                                            rotationValue = Integer.parseInt(rotaion + "");
                                        }
                                    }
                                } catch (NoSuchFieldException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The rotation goes to the muxer as an orientation hint, which must be
                            // set before start. Below API 23 this whole block is skipped and no
                            // hint is set.
                            mediaMuxer.setOrientationHint(rotationValue);
                        }
                        extractorVideoTrack = index;
                        muxerVideoTrack = mediaMuxer.addTrack(mediaFormat);
                    } else if (mime.startsWith("audio/")) {
                        extractorAudioTrack = index;
                        muxerAudioTrack = mediaMuxer.addTrack(mediaFormat);
                    }
                }

                // No more tracks can be added after start; samples are written from here on.
                mediaMuxer.start();

                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                // One 5 MiB buffer is reused for every video sample, and readSampleData writes
                // each sample at offset 0.
                ByteBuffer byteBuffer = ByteBuffer.allocate(5 * 1024 * 1024);
                // Only the video track is selected, so this pass reads video samples alone.
                mediaExtractor.selectTrack(extractorVideoTrack);
                // Times are in milliseconds and the extractor works in microseconds; for example,
                // startTime 2000 seeks to 2,000,000. The products are long, so long videos do not
                // overflow. CLOSEST_SYNC may land before startTime.
                mediaExtractor.seekTo(startTime * 1000L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                bufferInfo.presentationTimeUs = 0;
                while (true) {
                    // size is negative once the selected track has no more samples.
                    int size = mediaExtractor.readSampleData(byteBuffer, 0);
                    long sampleTime = mediaExtractor.getSampleTime();
                    if (size < 0) {
                        break;
                    }
                    // Stops at the first sample whose time is past endTime, with endTime converted
                    // to microseconds.
                    if (sampleTime > endTime * 1000L) {
                        break;
                    }
                    long targetSampleTime = sampleTime - startTime * 1000L;
                    // Samples from a sync point before startTime are clamped to 0. With startTime
                    // 2000 and a key frame at 1,500,000 us, that sample gets time 0 instead of
                    // -500,000.
                    if (targetSampleTime <= 0) {
                        targetSampleTime = 0;
                    }
                    // Video fills 0 to 80 percent. With a range of 2000 to 7000 ms and a sample at
                    // 4,500,000 us, targetSampleTime is 2,500,000 of 5,000,000, so progress is 40.
                    float totle = endTime * 1000L - startTime * 1000L;
                    progress=80f * targetSampleTime / totle;
                    chanageProgress(progress, 100f);
                    Log.d("dddd", "==========================写入视轨sampleTime:" + targetSampleTime);
                    bufferInfo.offset = 0;
                    bufferInfo.size = size;
                    bufferInfo.presentationTimeUs = targetSampleTime;
                    // The extractor's sample flags are passed on, so the muxer keeps key frames
                    // marked.
                    bufferInfo.flags = mediaExtractor.getSampleFlags();
                    //写入视频
                    mediaMuxer.writeSampleData(muxerVideoTrack, byteBuffer, bufferInfo);
                    // Moves to the next sample of the selected track; without this the loop would
                    // read the same sample again.
                    mediaExtractor.advance();
                }


                //寫入音頻
                mediaExtractor.unselectTrack(extractorVideoTrack);
                // Only the audio track is selected now, so this pass reads audio samples alone,
                // starting again from the same seek point.
                // A video without an audio track has no audio pass.
                if (extractorAudioTrack >= 0) {
                    MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();
                    // Audio uses its own 500 KiB buffer, which is reused for each sample.
                    ByteBuffer audioByteBuffer = ByteBuffer.allocate(500 * 1024);
                    mediaExtractor.selectTrack(extractorAudioTrack);
                    mediaExtractor.seekTo(startTime * 1000L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                    audioBufferInfo.presentationTimeUs = 0;
                    while (true) {
                        int size = mediaExtractor.readSampleData(audioByteBuffer, 0);
                        long sampleTime = mediaExtractor.getSampleTime();
                        if (size < 0) {
                            break;
                        }
                        if (sampleTime > endTime * 1000L) {
                            break;
                        }
                        long targetSampleTime = sampleTime - startTime * 1000L;
                        if (targetSampleTime <= 0) {
                            targetSampleTime = 0;
                        }
                        float totle = endTime * 1000L - startTime * 1000L;
                        // Audio fills 80 to 100 percent. A sample at 4,500,000 us in the same 2000
                        // to 7000 ms range gives 20 times 0.5 plus 80, so 90.
                        progress = 20f * targetSampleTime / totle + 80f;
                        chanageProgress(progress, 100f);
                        Log.d("dddd", "2----------------写入音频sampleTime:" + targetSampleTime);
                        audioBufferInfo.offset = 0;
                        audioBufferInfo.size = size;
                        audioBufferInfo.presentationTimeUs = targetSampleTime;
                        audioBufferInfo.flags = mediaExtractor.getSampleFlags();
                        //写入音频
                        mediaMuxer.writeSampleData(muxerAudioTrack, audioByteBuffer, audioBufferInfo);
                        mediaExtractor.advance();
                    }
                }


                // stop finishes the MP4 before release. The fields are cleared so that a later
                // task starts with new objects.
                mediaMuxer.stop();
                mediaMuxer.release();
                mediaMuxer = null;
                mediaExtractor.release();
                mediaExtractor = null;
                // Success is posted only after the output is finished and both objects are
                // released.
                mainHandler.sendEmptyMessage(MSG_CUT_VIDEO_SUCCESS);


            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Raised when the content URI cannot be opened.
                mainHandler.sendEmptyMessage(MSG_CUT_VIDEO_ERROR);
            } catch (IOException | RuntimeException e) {
                // A muxer or extractor failure is reported too, so the dialog never stays up.
                e.printStackTrace();
                mainHandler.sendEmptyMessage(MSG_CUT_VIDEO_ERROR);
            }

        }
    }


    private MediaExtractor mediaExtractor;
    private MediaMuxer mediaMuxer;
    private int extractorAudioTrack;
    private int extractorVideoTrack;
    private int muxerAudioTrack;
    private int muxerVideoTrack;
    /**
     * Runs on the main thread, so the dialog and the listener are only touched there, in the order
     * the task posted its messages.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_CUT_VIDEO_START) {
                lsVideoCutDialog.show();
            } else if (msg.what == MSG_CUT_VIDEO_PROGRESS) {
                // chanageProgress is always called with 100 as arg2, so the dialog shows the
                // task's percentage directly.
                lsVideoCutDialog.setProgress(msg.arg1, msg.arg2);
            } else if (msg.what == MSG_CUT_VIDEO_SUCCESS) {
                // The listener is called without a null check, so it must be set before start; the
                // dialog is dismissed right after.
                onVideoCutListener.onSuccess(videoCutFilePath);
                lsVideoCutDialog.dismiss();
            } else if (msg.what == MSG_CUT_VIDEO_ERROR) {
                onVideoCutListener.onError();
                lsVideoCutDialog.dismiss();
            }
        }
    };
}
