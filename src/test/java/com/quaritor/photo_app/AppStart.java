/*
 * Runs MainActivity's channels from the command line. main joins its arguments, or the four
 * default calls when there are none, into the app.calls system property with newlines, runs the
 * start test through JUnitCore, prints each failure trace and exits with 0 on success and 1
 * otherwise. System properties are JVM-wide, so main must set the property before the run for
 * start to read it. start builds a DartSide, swaps its Dart handler for a printer, then sends each
 * line as a call from Dart and reports the reply once the main looper has gone idle.
 */
package com.quaritor.photo_app;

import com.alibaba.fastjson.JSON;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (see README): MainActivity under Robolectric, then the Dart-side calls given as
 * arguments, one call each: "channel method [JSON arguments]". Prints each reply and each call the
 * platform makes to the Dart side, which leaves them unanswered.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final String[] DEFAULT_CALLS = {
            "ls_subscribe getPlatformVersion",
            "ls_sys_params getPlatformPixel",
            "ls_tools getDeviceId",
            "ls_video_portrait canUseVideoPortrait",
    };

    public static void main(String[] args) {
        System.setProperty("app.calls", String.join("\n", args.length == 0 ? DEFAULT_CALLS : args));
        org.junit.runner.Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        DartSide dartSide = new DartSide();
        DartExecutor dart = dartSide.dart;
        // Replaces the recording handler that DartSide's constructor installed, and never
        // completes result.
        dart.setDartHandler((channel, call, result) ->
                System.out.println("platform -> dart: " + channel + " " + call.method + " " + JSON.toJSONString(call.arguments)));
        for (String line : System.getProperty("app.calls", "").split("\n")) {
            // The limit of 3 keeps JSON with spaces whole: "ls_tools getDeviceId {"a": 1}" splits
            // into ls_tools, getDeviceId and {"a": 1}.
            String[] parts = line.trim().split("\\s+", 3);
            // A blank line or a lone word gives fewer than two parts and is skipped, so an empty
            // property sends nothing.
            if (parts.length < 2) continue;
            Object arguments = parts.length == 3 ? JSON.parse(parts[2]) : null;
            String prefix = parts[0] + " " + parts[1] + " -> ";
            // A one-slot array, because the anonymous Result can only capture effectively final
            // locals yet must record that a reply came.
            final boolean[] answered = {false};
            dart.callFromDart(parts[0], parts[1], arguments, new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    answered[0] = true;
                    System.out.println(prefix + JSON.toJSONString(result));
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    answered[0] = true;
                    System.out.println(prefix + "error " + errorCode + ": " + errorMessage);
                }

                @Override
                public void notImplemented() {
                    answered[0] = true;
                    System.out.println(prefix + "notImplemented");
                }
            });
            // Runs the tasks queued on the main looper so that a reply posted there lands before
            // the check below.
            DartSide.idle();
            if (!answered[0]) System.out.println(prefix + "(no reply)");
        }
    }
}
