/*
 * Debounces clicks: onClick forwards to onSingleClick only when more than interval milliseconds
 * (default 1000) have passed since the last forwarded click, and only a forwarded click restarts
 * that wait.
 */
package com.dravevel.jx_check_new.util;

import android.view.View;

public abstract class CustomClickListener implements View.OnClickListener {
    protected abstract void onSingleClick(View view);

    private long lastClickTime;
    private long interval = 1000;

    public CustomClickListener() {
    }

    public CustomClickListener(Long interval) {
        this.interval = interval;
    }


    @Override
    public void onClick(View v) {
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) > interval) {
            onSingleClick(v);
            lastClickTime = curClickTime;
        }
    }
}
