// Stand-in for the Flutter embedding's MessageCodec. The one-process stand-in engine hands values
// on as they are, so a codec here only names the kind of values a factory takes.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
