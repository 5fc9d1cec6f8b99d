// Stand-in for the Flutter engine's PluginRegistry: the plugins added to an engine.
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    void add(FlutterPlugin plugin);
}
