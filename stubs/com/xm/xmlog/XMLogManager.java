// Stand-in for the XM analytics SDK (no registry serves it; it has no server here): an activity log
// is written as one Android log line, tag "XMLog", with the entry's fields and the common params.
package com.xm.xmlog;

import android.util.Log;

import com.xm.xmcommon.XMParam;
import com.xm.xmlog.bean.XMActivityBean;

public class XMLogManager {
    private static final XMLogManager INSTANCE = new XMLogManager();

    public static XMLogManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        Log.d("XMLog", "init");
    }

    public void onReadPhoneStatePermissionGranted() {
        Log.d("XMLog", "read phone state granted");
    }

    public void reportActivityLog(XMActivityBean bean) {
        Log.i("XMLog", "activity " + bean + " params=" + XMParam.getAppCommonParamMap());
    }
}
