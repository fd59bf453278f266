/*
 * Same flow as the other receiver helper, but for a scanner that sends its result under a
 * different action and extra key. Registration happens in the constructor, and unregisterReceiver
 * must be called exactly once, since the platform throws when asked to unregister a receiver that
 * is not registered.
 */
package com.dravevel.jx_check_new.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 接收广播
 */
public class BrocaseResiverNlsmt90xlUtil {
    private Context context;
    public static String TYPE_T50C = "TYPE_T50C";
    public static final String BARCODEPORT_RECEIVEDDATA_ACTION = "nlscan.action.SCANNER_RESULT";
    public static final String BARCODEPORT_RECEIVEDDATA_EXTRA_DATA = "SCAN_BARCODE1";

    public BrocaseResiverNlsmt90xlUtil(Context context, CallDataBack callback) {
        this.context = context;
        this.callback = callback;
        IntentFilter filter = new IntentFilter();
        //批码数据接收广播的action
        filter.addAction(BARCODEPORT_RECEIVEDDATA_ACTION);
        context.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver() {
        context.unregisterReceiver(receiver);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra(BARCODEPORT_RECEIVEDDATA_EXTRA_DATA);
            // A broadcast lacking this extra, or carrying an empty string, is ignored.
            if (data != null && data.length() > 0) {
                callback.result(data);
            }
        }

    };

    private CallDataBack callback;
}
