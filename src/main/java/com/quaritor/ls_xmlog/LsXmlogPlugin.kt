/*
 * Bridges Flutter calls on the "ls_xmlog" method channel to XmLogUtil, XMLogManager and XMParam.
 * onAttachedToEngine registers this object as the handler, the activity callbacks keep the current
 * Activity, and onMethodCall dispatches on the method name, reads arguments from the call and
 * replies through Result. preInit and init read activity.application, so they depend on
 * onAttachedToActivity having run first. The other branches use only the call's arguments or the
 * logging library's own state.
 */
package com.quaritor.ls_xmlog

import android.app.Activity
import android.util.Log
import com.xm.xmcommon.XMParam
import com.xm.xmlog.XMLogManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** LsXmlogPlugin */
class LsXmlogPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
  /**
   * Created in onAttachedToEngine and read again in onDetachedFromEngine to clear the handler.
   */
  private lateinit var channel : MethodChannel
  /**
   * Assigned in onAttachedToActivity and again when a configuration change recreates the activity;
   * a call that needs it before attachment throws UninitializedPropertyAccessException.
   */
  private lateinit var activity : Activity
  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "ls_xmlog")
    channel.setMethodCallHandler(this)
  }

  /**
   * Each branch replies once. Arguments read with !! throw NullPointerException before any reply
   * when the Dart side omits the key or sends null.
   */
  override fun onMethodCall(call: MethodCall, result: Result) {
    when(call.method){
      "preInit" ->{
        // All three keys are required. preInitXM receives an empty string as its fourth argument.
        val apptypeid = call.argument<String>("apptypeid")!!
        val channel = call.argument<String>("channel")!!
        val isTest = call.argument<Boolean>("isTest")!!
        XmLogUtil.preInitXM(activity.application,apptypeid,channel,"",isTest)
        result.success(true)
      }
      "init" ->{
        // initXM and the first-init listener run only when isXmInitialized returns false; the
        // reply is true either way.
        if(!XmLogUtil.isXmInitialized(activity)){
          XmLogUtil.initXM(activity.application)
          if(XmLogUtil.onFristInitXmListener!=null){
            XmLogUtil.onFristInitXmListener.onInitXm()
          }

        }
        result.success(true)
      }
      "setUserInfo" ->{
        // A new UserInfo is built from nine required arguments and replaces the stored one as a
        // whole, so any field the caller leaves out is not kept from an earlier call. The Dart key
        // isVisitor fills the visitor field.
        val info = UserInfo()
        info.token = call.argument<String>("token")!!
        info.accid = call.argument<String>("accid")!!
        info.muid = call.argument<String>("muid")!!
        info.visitor = call.argument<Boolean>("isVisitor")!!
        info.mobile = call.argument<String>("mobile")!!
        info.sex = call.argument<String>("sex")!!
        info.birthday = call.argument<String>("birthday")!!
        info.registerTime = call.argument<String>("registerTime")!!
        info.userType = call.argument<String>("userType")!!

        XmLogUtil.getAppCustomParams().userInfo = info
        result.success(true)
      }
      "onAndroidGetPhonePermission" ->{
        Log.d("dddd","-----------------onAndroidGetPhonePermission")
        // Unlike the other branches, this one replies with an empty string instead of true.
        XMLogManager.getInstance().onReadPhoneStatePermissionGranted()
        result.success("")
      }
      "writeLog" ->{

        val entrytype = call.argument<String>("entrytype")!!
        val actentryid = call.argument<String>("actentryid")!!
        val materialid = call.argument<String>("materialid")!!
        val type = call.argument<String>("type")!!
        val actid = call.argument<String>("actid")!!
        val subactid = call.argument<String>("subactid")!!

        // actentryid is passed before entrytype, the reverse of the order in which they were read.
        XmLogUtil.writeLog(actentryid,entrytype,materialid,type,actid,subactid)
        result.success(true)
      }
      "getXmCommonParamMap" ->{
        // The map is sent to Dart as it is, so its values must be types the channel's codec can
        // encode.
        val params  = XMParam.getAppCommonParamMap()
        Log.d("dddd","获取xmlog公参:${params}")
        result.success(params)
      }
      "getPlatformVersion" ->{
        // For example, a device reporting release "13" replies "Android 13".
        result.success("Android ${android.os.Build.VERSION.RELEASE}")
      }
      else -> result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activity = binding.activity
  }

  /**
   * The stored activity stays in place until onReattachedToActivityForConfigChanges replaces it.
   */
  override fun onDetachedFromActivityForConfigChanges() {
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    activity = binding.activity
  }

  /**
   * activity is not cleared here, so it keeps referring to the last attached activity.
   */
  override fun onDetachedFromActivity() {
  }

}
