/*
 * Adds no members, so all behavior comes from WeChatLoginActivity.
 */
package com.quaritor.photo_app.wxapi;

import com.quaritor.plugin.ls_login_sdk.WeChatLoginActivity;

public class WXEntryActivity extends WeChatLoginActivity {
}
