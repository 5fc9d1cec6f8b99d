package com.quaritor.plugin.ls_tools

import android.app.Activity
import android.content.Context

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import java.util.UUID

class LsToolsPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel
  /**
   * Also names the SharedPreferences file, so renaming it changes where the stored id is looked up
   * and a fresh id is made.
   */
  private val channelName = "ls_tools"
  private lateinit var activity: Activity

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, channelName)
    channel.setMethodCallHandler(this)
  }

  /**
   * Only getDeviceId is handled; other names get notImplemented.
   */
  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "getDeviceId") {
      result.success(getUUID())
    } else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }

  // Returns the stored device id, creating and persisting a new one if none exists yet
  private fun getUUID(): String {
    // Needs the activity from onAttachedToActivity; the file is private to this app, so clearing
    // app data yields a new id.
    val sp = activity.getSharedPreferences(channelName, Context.MODE_PRIVATE)
    if (sp.contains("uuid")) {
      val uuid = sp.getString("uuid", "")
      // A key that is present but empty counts as missing and is overwritten.
      if (uuid != null && uuid.isNotEmpty()) {
        return uuid
      }
    }
    val uuid = UUID.randomUUID().toString()
    val editor = sp.edit()
    // apply() writes in the background, so the id is returned before it is surely on disk.
    editor.putString("uuid", uuid).apply()
    return uuid
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activity = binding.activity
  }

  override fun onDetachedFromActivityForConfigChanges() {
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
  }

  override fun onDetachedFromActivity() {
  }
}
