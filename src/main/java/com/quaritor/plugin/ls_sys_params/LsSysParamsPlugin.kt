/*
 * Exposes a Flutter method channel named "ls_sys_params" that answers two Dart queries: the
 * Android release string and the screen size in pixels. Attaching to the engine creates the
 * channel and routes calls to onMethodCall. Attaching to an activity stores the activity that the
 * screen-size query reads, so that query needs an attached activity first.
 */
package com.quaritor.plugin.ls_sys_params

import android.app.Activity

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import java.util.HashMap

class LsSysParamsPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel
  /**
   * Set only in onAttachedToActivity and never cleared; reading it before then throws, because it
   * is lateinit.
   */
  private lateinit var activity: Activity

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "ls_sys_params")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "getPlatformPixel") {
      //获取屏幕分辨率
      val dm = activity.resources.displayMetrics
      val widthPixels = dm.widthPixels
      val heightPixels = dm.heightPixels
      // Both sizes are sent as strings, so a 1080 by 2340 screen arrives in Dart as {width:
      // "1080", height: "2340"}.
      val map = HashMap<String, String>()
      map["width"] = widthPixels.toString()
      map["height"] = heightPixels.toString()
      result.success(map)
    } else if (call.method == "getPlatformVersion") {
      result.success("Android ${android.os.Build.VERSION.RELEASE}")
    } else {
      // Any other method name reports "not implemented" back to the Dart caller.
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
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
