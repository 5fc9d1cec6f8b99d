/*
 * Tests the login plugin's WeChat integration under Robolectric. installWeChat installs a package
 * with the signature the SDK compares against, read from a private SDK field. fromWeChat builds
 * the intent an entry activity receives back, with the response bundled in and the message extras
 * the SDK checks. The tests cover three things: doLogin starts WeChat with an auth request; the
 * login entry hands success and denial to sendAuth, and only denial to onError; and the pay entry
 * closes on a pay response. The login test swaps WeChatLoginUtils' static instance for a recording
 * subclass and clears it again at the end.
 */
package com.quaritor.plugin.ls_login_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.quaritor.photo_app.wxapi.WXEntryActivity;
import com.quaritor.photo_app.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    private static final String WX_PACKAGE = "com.tencent.mm";

    /** WeChat installed as the SDK knows it: its package with the signature the SDK checks. */
    private static void installWeChat() throws Exception {
        // The field is private, so it is made accessible and read as a static value; its string is
        // copied as it is.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = WX_PACKAGE;
        info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        // Registers the package with the shadow package manager so the SDK's installed-and-signed
        // check passes.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The intent WeChat starts an entry activity with, carrying resp. */
    private static Intent fromWeChat(Class<? extends Activity> entry, BaseResp resp) throws Exception {
        Bundle extras = new Bundle();
        // The response writes its own fields into the extras, which the entry activity reads back
        // into a response object.
        resp.toBundle(extras);
        // The appid must match the one passed to regToWx in the tests.
        String content = "weixin://sendresp?appid=wx_test";
        int sdkVersion = 0x28000000;
        // The reflected call takes the same content, sdkVersion and package that go into the
        // extras below, so the checksum extra matches what the intent carries.
        Method checksum = Class.forName("com.tencent.mm.opensdk.channel.a.a").getMethod("a", String.class, int.class, String.class);
        return new Intent(RuntimeEnvironment.getApplication(), entry).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", WX_PACKAGE)
                .putExtra("_mmessage_checksum", (byte[]) checksum.invoke(null, content, sdkVersion, WX_PACKAGE))
                .putExtra("_wxapi_command_type", resp.getType());
    }

    private static SendAuth.Resp authResp(int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        // Only a success carries a code; any other errCode, such as -4, leaves it null.
        resp.code = errCode == 0 ? "code-1" : null;
        return resp;
    }

    @Test
    public void doLoginHandsAnAuthRequestToWeChat() throws Exception {
        installWeChat();
        Application app = RuntimeEnvironment.getApplication();
        // regToWx must come before doLogin, which sends through the registered API.
        WeChatLoginUtils.getInstance().regToWx(app, "wx_test");
        WeChatLoginUtils.getInstance().doLogin();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertNotNull(sent);
        assertEquals(WX_PACKAGE, sent.getComponent().getPackageName());
        // The auth request's scope travels as this extra of the started intent.
        assertEquals("snsapi_userinfo", sent.getStringExtra("_wxapi_sendauth_req_scope"));
    }

    @Test
    public void authResponsesReachSendAuthAndTheEntryFinishes() throws Exception {
        int[] errors = {0};
        SendAuth.Resp[] seen = {null};
        // sendAuth records the response and still runs the real handling; onError only counts,
        // without calling super.
        WeChatLoginUtils utils = new WeChatLoginUtils() {
            @Override
            public void sendAuth(SendAuth.Resp resp) {
                seen[0] = resp;
                super.sendAuth(resp);
            }

            @Override
            public void onError() {
                errors[0]++;
            }
        };
        // Puts the subclass into the private static instance field so code that reads that field
        // reaches it.
        Field instance = WeChatLoginUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, utils);
        utils.regToWx(RuntimeEnvironment.getApplication(), "wx_test");

        // setup runs the activity through its start, so it handles the intent at once and is
        // expected to have finished.
        Activity ok = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(WXEntryActivity.class, authResp(0))).setup().get();
        assertTrue(ok.isFinishing());
        assertEquals("code-1", seen[0].code);
        assertEquals(0, errors[0]);

        Activity denied = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(WXEntryActivity.class, authResp(-4))).setup().get();
        assertTrue(denied.isFinishing());
        // A denial still reaches sendAuth, and it is the only one of the two responses that calls
        // onError.
        assertEquals(-4, seen[0].errCode);
        assertEquals(1, errors[0]);
        // Clears the static field so later tests do not get the recording subclass.
        instance.set(null, null);
    }

    @Test
    public void payEntryFinishesOnAPayResponse() throws Exception {
        PayResp resp = new PayResp();
        resp.errCode = 0;
        resp.prepayId = "prepay-1";
        // WeChat is neither installed nor registered here; the test checks only that the entry
        // finishes.
        Activity pay = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(WXPayEntryActivity.class, resp)).setup().get();
        assertTrue(pay.isFinishing());
    }
}
