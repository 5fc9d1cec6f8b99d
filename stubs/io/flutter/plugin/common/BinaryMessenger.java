// Stand-in for the Flutter embedding's BinaryMessenger: in this one-process stand-in the messenger
// carries method calls as objects, both ways, between the platform channels and the Dart side.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sets (or, with null, clears) the platform handler of a channel. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** A call from the platform to the Dart side; result may be null. */
    void invokeMethod(String channel, MethodCall call, MethodChannel.Result result);
}
