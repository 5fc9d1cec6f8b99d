package com.quaritor.media.ls_video_cut;

import android.content.Context;
import android.content.Intent;

import com.quaritor.media.ls_video_cut.acts.VideoCutActivity;
import com.quaritor.media.ls_video_cut.listeners.OnVideoCutListener;

import io.flutter.plugin.common.MethodChannel;

public class VideoCutUtils {
    public static void start(Context context,
                             String filePath,
                             OnVideoCutListener onVideoCutListener) {
        // The listener is passed through a static field, so only one is held at a time and a later
        // start replaces it. The screen clears it once it has reported.
        VideoCutActivity.onVideoCutListener = onVideoCutListener;
        Intent intent = new Intent(context, VideoCutActivity.class);
        intent.putExtra("filePath", filePath);
        context.startActivity(intent);
    }

    public static void startCutVideo(Context context,
                                     String filePath,
                                     final MethodChannel.Result result) {
        VideoCutActivity.onVideoCutListener = new OnVideoCutListener() {
            @Override
            public void onSuccess(String outPath) {
                result.success(outPath);
                // The field is cleared after success so onDestroy does not report a second, empty
                // result to the same call.
                VideoCutActivity.onVideoCutListener = null;
            }

            @Override
            public void onError() {

            }
        };
        Intent intent = new Intent(context, VideoCutActivity.class);
        intent.putExtra("filePath", filePath);
        context.startActivity(intent);
    }
}
