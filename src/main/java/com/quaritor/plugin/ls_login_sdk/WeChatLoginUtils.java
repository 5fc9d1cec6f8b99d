/*
 * Wraps the WeChat open SDK for login: a lazily created singleton holds one IWXAPI, which regToWx
 * sets up and doLogin and setWxhandler then use. doLogin sends an authorization request for the
 * user-info scope. The reply arrives in an activity intent that setWxhandler passes to the SDK,
 * and sendAuth sorts the returned response by its error code. regToWx must run before doLogin,
 * since api stays null until then.
 */
package com.quaritor.plugin.ls_login_sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatLoginUtils {
    private IWXAPI api;
    private static WeChatLoginUtils instance;

    /**
     * Double-checked: the unsynchronized test skips the lock once the instance exists, and the
     * second test inside the lock stops two threads from each creating one.
     */
    public static WeChatLoginUtils getInstance() {
        //双重检查锁定
        if (instance == null) {
            synchronized (WeChatLoginUtils.class) {
                if (instance == null) {
                    instance = new WeChatLoginUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Each call replaces api and registers one more receiver, which registers the app id again
     * whenever WeChat broadcasts its refresh action.
     */
    public void regToWx(Context context, String appId) {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(context, appId, true);
        // 将应用的appId注册到微信
        api.registerApp(appId);

        //动态监听微信启动广播进行注册到微信
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // 将该app注册到微信
                api.registerApp(appId);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    public void doLogin() {
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    /**
     * Does nothing before regToWx has run, since api is still null then.
     */
    public void setWxhandler(Activity activity, IWXAPIEventHandler iwxapiEventHandler) {
        if (api != null)
            api.handleIntent(activity.getIntent(), iwxapiEventHandler);
    }


    /**
     * 授权返回统一处理
     *
     */
    public void sendAuth(SendAuth.Resp resp) {
        if (resp == null) {
            return;
        }
        // Only ERR_UNSUPPORT, ERR_AUTH_DENIED and ERR_SENT_FAILED reach onError; any other errCode
        // besides ERR_OK is ignored.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_UNSUPPORT:
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                onError();

                break;
            case BaseResp.ErrCode.ERR_OK:
                String code = resp.code;
                break;
        }
    }

    public void onError() {

    }
}
