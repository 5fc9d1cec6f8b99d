package com.quaritor.photo_app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Dart side of a test: starts MainActivity with its engine, calls channels and records (and
 * answers, where an answer is set) the platform's calls.
 */
public class DartSide {
    public static final Object NOT_IMPLEMENTED = "notImplemented";

    public final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    public final MainActivity activity = controller.get();
    public final DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
    /** The platform's calls, as "channel method". */
    public final List<MethodCall> platformCalls = new ArrayList<>();
    /** Answers to the platform's calls by method; a method without one stays unanswered. */
    public final Map<String, Object> answers = new HashMap<>();
    /** The unanswered platform calls that await a reply, by method. */
    public final Map<String, MethodChannel.Result> pending = new HashMap<>();

    public DartSide() {
        dart.setDartHandler((channel, call, result) -> {
            platformCalls.add(call);
            if (result != null && answers.containsKey(call.method)) {
                result.success(answers.get(call.method));
            } else if (result != null) {
                pending.put(call.method, result);
            }
        });
    }

    /** Calls a channel's handler and returns its reply, NOT_IMPLEMENTED, or the error code prefixed "error:". */
    public Object call(String channel, String method, Object arguments) {
        final Object[] reply = {null};
        dart.callFromDart(channel, method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply[0] = "error:" + errorCode;
            }

            @Override
            public void notImplemented() {
                reply[0] = NOT_IMPLEMENTED;
            }
        });
        idle();
        return reply[0];
    }

    public List<String> platformMethods() {
        List<String> methods = new ArrayList<>();
        for (MethodCall call : platformCalls) methods.add(call.method);
        return methods;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done, for up to 5 s of other threads' work. */
    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** A channel result that keeps each success value in replies. */
    public static MethodChannel.Result successesInto(List<Object> replies) {
        return new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                replies.add(result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
            }

            @Override
            public void notImplemented() {
            }
        };
    }
}
