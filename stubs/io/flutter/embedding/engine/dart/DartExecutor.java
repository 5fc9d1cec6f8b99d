// Stand-in for the Flutter engine's DartExecutor: the messenger between the platform channels and
// the Dart side, in one process. The Dart side (a run or a test) calls a channel's handler with
// callFromDart and answers the platform's calls through its DartHandler; a call that finds no
// handler on the other side gets notImplemented, or on the Dart side stays unanswered; a handler's
// exception becomes an error reply.
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    /** The Dart side's receiver of the platform's calls; result is null when none is awaited. */
    public interface DartHandler {
        void onPlatformCall(String channel, MethodCall call, MethodChannel.Result result);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private DartHandler dartHandler;

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** Like the engine, delivers the platform's call to the Dart side later, on the main thread. */
    @Override
    public void invokeMethod(String channel, MethodCall call, MethodChannel.Result result) {
        mainThread.post(() -> {
            DartHandler receiver = dartHandler;
            if (receiver != null) {
                receiver.onPlatformCall(channel, call, result);
            } else if (result != null) {
                result.notImplemented();
            }
        });
    }

    public void setDartHandler(DartHandler dartHandler) {
        this.dartHandler = dartHandler;
    }

    /** A call from the Dart side to the platform handler of channel. */
    public void callFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            try {
                handler.onMethodCall(new MethodCall(method, arguments), result);
            } catch (RuntimeException e) {
                // As the engine does: a handler's exception is the call's error reply.
                result.error("error", e.getMessage(), null);
            }
        }
    }
}
