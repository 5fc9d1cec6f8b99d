/*
 * Adds only an empty private method to LsWXPayEntryActivity's inherited behavior.
 */
package com.quaritor.photo_app.wxapi;

import com.quaritor.plugin.ls_pay_sdk.LsWXPayEntryActivity;

public class WXPayEntryActivity extends LsWXPayEntryActivity {

    private void test(){
    }

}
