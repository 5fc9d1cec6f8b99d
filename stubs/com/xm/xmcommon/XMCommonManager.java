// Stand-in for the XM analytics SDK (no registry serves it): keeps the config given at preInit.
package com.xm.xmcommon;

import android.content.Context;

public class XMCommonManager {
    private static final XMCommonManager INSTANCE = new XMCommonManager();
    XMCommonConfig config;

    public static XMCommonManager getInstance() {
        return INSTANCE;
    }

    public void preInit(Context context, XMCommonConfig config) {
        this.config = config;
    }

    public void init() {
    }
}
