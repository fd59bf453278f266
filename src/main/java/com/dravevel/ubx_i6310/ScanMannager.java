/*
 * Drives a built-in barcode scanner: the constructor opens it, sets its output mode and registers
 * a receiver on the activity for the decode broadcast. Each broadcast received is turned into a
 * string and handed to the OnScanBack callback. startScan and stopScan trigger and halt decoding,
 * and unregisterBrocast removes the receiver and closes the scanner.
 */
package com.dravevel.ubx_i6310;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanManager;
import android.util.Log;

/**
 * Describe: 扫码，通过广播接收扫码结果
 */

public class ScanMannager {


    private Activity activity;
    private OnScanBack onScanBack;

    private ScanManager mScanManager;
    private static final String SCAN_ACTION = "android.intent.ACTION_DECODE_DATA";

    /**
     * Opens the scanner and registers the result receiver on the given activity at construction;
     * unregisterBrocast releases both when the activity is destroyed.
     */
    public ScanMannager(Activity activity, OnScanBack onScanBack) {
        this.activity = activity;
        this.onScanBack = onScanBack;
        initScan();
    }

    public interface OnScanBack {
        public void result(String content);
    }

    private void initScan() {
        mScanManager = new ScanManager();
        mScanManager.openScanner();

        mScanManager.switchOutputMode(0);
        IntentFilter filter = new IntentFilter();
        int[] idbuf = new int[]{200000, 200002};
        String[] value_buf = mScanManager.getParameterString(idbuf);
        // Only the first returned parameter is used, as the broadcast action; when it is null or
        // empty the fixed SCAN_ACTION is listened for instead.
        if (value_buf != null && value_buf[0] != null && !value_buf[0].equals("")) {
            filter.addAction(value_buf[0]);
        } else {
            filter.addAction(SCAN_ACTION);
        }
        activity.registerReceiver(mScanReceiver, filter);
    }

    /**
     * Field initializers run before the constructor body, so this receiver already exists when
     * initScan registers it.
     */
    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] barcode = intent.getByteArrayExtra("barcode");
            int barcodelen = intent.getIntExtra("length", 0);
            byte barcodeType = intent.getByteExtra("barcodeType", (byte) 0);
            android.util.Log.i("debug", "----codetype--" + barcodeType);
            // Only the first length bytes are decoded, with the platform default charset; a
            // missing length extra gives 0 and so an empty string.
            String barcodeStr = new String(barcode, 0, barcodelen);
            Log.e("ScanMannager_result",barcodeStr);

            onScanBack.result(barcodeStr);

        }

    };

    public void startScan() {

        // Stopping first and pausing 100 ms ends any decode still running before a new one starts;
        // the sleep blocks the calling thread.
        mScanManager.stopDecode();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mScanManager.startDecode();

    }

    public void stopScan() {
        mScanManager.stopDecode();
    }

    public void unregisterBrocast() {
        activity.unregisterReceiver(mScanReceiver);
        mScanManager.closeScanner();
    }

}
