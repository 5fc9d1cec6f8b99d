// Stand-in for the XM analytics SDK (no registry serves it): its native helper's entry, which has
// nothing to load here.
package com.xm.xmcommon.business.mdid;

import android.content.Context;
import android.util.Log;

public class XMJLibraryHelper {
    public static void initEntry(Context context) {
        Log.d("XMJLibraryHelper", "initEntry " + context.getPackageName());
    }
}
