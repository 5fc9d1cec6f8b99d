/*
 * Offers a platform view type named "VideoProtraitView" and a "ls_video_portrait" method channel.
 * onAttachedToEngine creates the channel, builds an AndroidViewFactory that shares it and
 * registers that factory. The activity callbacks then hand the current Activity to both the plugin
 * and the factory. onMethodCall answers a version check, forwards upload progress to the factory
 * and saves videos through MediaSaveUtils, replying with strings.
 */
package com.quaritor.media.ls_video_portrait

import android.app.Activity
import android.os.Build
import android.util.Log
import com.quaritor.media.ls_video_portrait.utils.MediaSaveUtils
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** LsVideoPortraitPlugin */
class LsVideoPortraitPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
  private lateinit var channel : MethodChannel
  private lateinit var activity : Activity
  /**
   * Built in onAttachedToEngine, so engine attachment must come before any activity callback or
   * uploadVideoProgress call that uses it.
   */
  private lateinit var androidViewFactory : AndroidViewFactory

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    val messager = flutterPluginBinding.binaryMessenger
    channel = MethodChannel(messager, "ls_video_portrait")
    channel.setMethodCallHandler(this)
    Log.d("dddd","===============VideoProtraitView android regist===================")
    androidViewFactory = AndroidViewFactory(channel)
    // The Dart side must request the view by this exact identifier.
    flutterPluginBinding.platformViewRegistry.registerViewFactory("VideoProtraitView",androidViewFactory)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "canUseVideoPortrait") {
      // Below API 26 the reply is a non-empty message, and an empty string means supported. For
      // example, SDK 24 gets the message and SDK 28 gets "".
      if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O){
        result.success("暂不支持低版本系统，开发大大正努力优化中，敬请期待哦~")
      }else{
        result.success("")
      }
    } else if(call.method=="getPlatformVersion"){
      result.success("Android ${android.os.Build.VERSION.RELEASE}")
    } else if(call.method=="uploadVideoProgress"){
      // Both values are required, and a missing one throws before any reply.
      val progress = call.argument<Int>("progress")!!
      val total = call.argument<Int>("total")!!
      androidViewFactory.setUploadVideoProgress(progress,total)
      result.success("")
    } else if(call.method=="saveVideo"){
      // These are not forced with !!, so a null path or folder reaches saveVideoToMedia unchanged.
      val videoPath = call.argument<String>("videoPath")
      val folder = call.argument<String>("folderName")
      // The Boolean outcome is sent as "1" for true or "0" for false.
      if(MediaSaveUtils.saveVideoToMedia(activity,videoPath,folder)){
        result.success("1")
      }else{
        result.success("0")
      }
    }else {
      result.notImplemented()
    }
  }
  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activity = binding.activity
    // Reattachment after a configuration change calls this method, so the factory also receives
    // the recreated activity.
    androidViewFactory.setRealActivity(binding.activity)
  }

  override fun onDetachedFromActivityForConfigChanges() {
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    onAttachedToActivity(binding)
  }

  override fun onDetachedFromActivity() {
  }
}
