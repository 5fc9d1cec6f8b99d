/*
 * Supplies the app's user fields to XM as a string map, built anew on every call from whatever
 * UserInfo is set at that moment.
 */
package com.quaritor.ls_xmlog;

import com.xm.xmcommon.interfaces.config.XMCustomParams;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's own part of XM's common params: the current user's fields, read each time XM asks.
 */
public class AppCustomParams implements XMCustomParams {
    public UserInfo userInfo;

    @Override
    public Map<String, String> getCustomParamMap() {
        Map<String, String> map = new HashMap<>();
        // Copied to a local so every put reads one object even if the field is reassigned
        // meanwhile; with no user set, an empty map is returned.
        UserInfo info = userInfo;
        if (info != null) {
            map.put("token", info.token);
            map.put("accid", info.accid);
            map.put("muid", info.muid);
            map.put("isvisitor", info.visitor ? "1" : "0");
            map.put("mobile", info.mobile);
            map.put("sex", info.sex);
            map.put("birthday", info.birthday);
            map.put("registertime", info.registerTime);
            map.put("usertype", info.userType);
        }
        return map;
    }
}
