/*
 * Collects scan results from three broadcast sources and forwards each one to the single
 * CallDataBack given by the owning activity. Only the CallDataBack constructor registers the
 * sources; the CallIdDataBack constructor just stores its callback. ondestory unregisters
 * everything and skips any helper that was never created. It must run while the activity is still
 * alive.
 */
package com.dravevel.jx_check_new.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dravevel.ubx_i6310.BrocaseResiverUtil;

public class DeviceUtil {
    Activity activity;
    public CallDataBack callDataBack;
    public CallIdDataBack callIdDataBack;
    BrocaseResiverMainUtil brocaseResiverMainUtil = null;
    BrocaseResiverNlsmt90xlUtil brocaseResiverNlsmt90xUtil = null;
    BrocaseResiverUtil brocaseResiverUtil = null;
    public DeviceUtil(Activity activity, CallIdDataBack callIdDataBack) {
        this.activity = activity;
        this.callIdDataBack = callIdDataBack;
    }

    public DeviceUtil(Activity activity, CallDataBack callDataBack) {
        this.activity = activity;
        this.callDataBack = callDataBack;
        initUbxI6310();
        initBrocaseResiverMain();
        initBrocaseResiverNlsmt90xl();
    }

    private void initBrocaseResiverMain() {
        brocaseResiverMainUtil = new BrocaseResiverMainUtil(activity, new CallDataBack() {
            @Override
            public void result(String data) {
                callDataBack.result(data);
            }
        });
    }
    private void initBrocaseResiverNlsmt90xl() {
        brocaseResiverNlsmt90xUtil = new BrocaseResiverNlsmt90xlUtil(activity, new CallDataBack() {
            @Override
            public void result(String data) {
                callDataBack.result(data);
            }
        });
    }
    private void initUbxI6310() {
        brocaseResiverUtil = BrocaseResiverUtil.getInstance(activity);
        // The receiver is registered on the activity itself. It only hears broadcasts with exactly
        // this action string.
        activity.registerReceiver(ubxI6310Receiver, new IntentFilter("com.dravevel.ubx_i6310.result"));
    }

    // I6310扫码结果广播（BrocaseResiverUtil设置的action和键）
    BroadcastReceiver ubxI6310Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("scan_data");
            // A missing or empty "scan_data" extra is dropped, so the callback never gets an empty
            // result.
            if (data != null && data.length() > 0) {
                callDataBack.result(data);
            }
        }
    };

    public void ondestory() {
        // An exception from any step is printed and the steps after it are skipped.
        try {
            if (brocaseResiverUtil != null) {
                activity.unregisterReceiver(ubxI6310Receiver);
                brocaseResiverUtil.unregisterBrocast();
            }
            if (brocaseResiverMainUtil != null) {
                brocaseResiverMainUtil.unregisterReceiver();
            }
            if (brocaseResiverNlsmt90xUtil != null) {
                brocaseResiverNlsmt90xUtil.unregisterReceiver();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
