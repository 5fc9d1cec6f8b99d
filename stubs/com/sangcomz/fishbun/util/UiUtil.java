// Stand-in for FishBun's UiUtil: colours the status bar.
package com.sangcomz.fishbun.util;

import android.app.Activity;

public final class UiUtil {
    public static void setStatusBarColor(Activity activity, int statusBarColor) {
        activity.getWindow().setStatusBarColor(statusBarColor);
    }
}
