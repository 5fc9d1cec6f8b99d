package com.quaritor.plugin.ls_tools.listeners;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets one click of a quick burst through: clicks that come within
 * MIN_CLICK_DELAY_TIME of the last one that ran are dropped.
 */
public abstract class OnMultiClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_DELAY_TIME = 500;
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    public abstract void onSingleClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onSingleClick(v);
        }
    }
}
