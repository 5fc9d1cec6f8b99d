// Stand-in for the XM analytics SDK (no registry serves it): the common params that go with each
// log, from the preInit config and the app's custom params as they are now.
package com.xm.xmcommon;

import java.util.HashMap;
import java.util.Map;

public class XMParam {
    public static Map<String, String> getAppCommonParamMap() {
        Map<String, String> map = new HashMap<>();
        XMCommonConfig config = XMCommonManager.getInstance().config;
        if (config != null) {
            map.put("apptypeid", config.appTypeId);
            map.put("appqid", config.appQid);
            map.put("istest", config.test ? "1" : "0");
            if (config.customParams != null) {
                map.putAll(config.customParams.getCustomParamMap());
            }
        }
        return map;
    }
}
