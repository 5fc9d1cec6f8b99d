package com.quaritor.ls_album

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodChannel

/** LsAlbumPlugin: the album screens tell the Dart side of their buttons on the "ls_album" channel. */
class LsAlbumPlugin: FlutterPlugin {

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "ls_album")
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel = null
  }

  companion object {
    private var channel : MethodChannel? = null

    /** Does nothing while no engine holds the plugin. */
    fun invokeMethod(method: String, arguments: Any?) {
      channel?.invokeMethod(method, arguments)
    }
  }
}
