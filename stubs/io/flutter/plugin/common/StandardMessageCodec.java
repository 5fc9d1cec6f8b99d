// Stand-in for the Flutter embedding's StandardMessageCodec (values: null, booleans, numbers,
// strings, lists and maps of them), handed on unchanged by the stand-in engine.
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
