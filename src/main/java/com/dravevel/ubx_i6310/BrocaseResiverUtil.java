package com.dravevel.ubx_i6310;

import android.bld.ScanManager;
import android.content.Context;
import android.util.Log;

/**
 * I6310扫码
 * 用户可直接使用此扫码工具类
 * 1、在您的类调用复用类的`getInstance(Context context)`方法。传入Context
 * 2、重写`onDestroy()`方法中调用注销复用类`unregisterBrocast()`方法
 */
public class BrocaseResiverUtil {
    public ScanManager mScanManager;
    Context context;
    private final static String BROADCAST_KEY = "scan_data";//广播数据键

    private final static String BROADCAST_ACTION = "com.dravevel.ubx_i6310.result";


    static BrocaseResiverUtil brocaseResiverUtil;

    /**
     * Opens the scan engine immediately, so constructing this class starts the scanner.
     */
    public BrocaseResiverUtil(Context context) {
        this.context = context;
        initScan();
    }

    /**
     * Keeps the first context passed; later calls reuse that instance and ignore their argument,
     * until unregisterBrocast closes it and the next call opens a new one.
     */
    public static BrocaseResiverUtil getInstance(Context context) {

        if (brocaseResiverUtil == null) {
            brocaseResiverUtil = new BrocaseResiverUtil(context);
        }
        return brocaseResiverUtil;
    }

    /**
     * 关闭扫描引擎
     */
    public void unregisterBrocast() {
        // 初始化失败时扫描引擎为空
        if (mScanManager != null) {
            mScanManager.closeScanner();
        }
        brocaseResiverUtil = null;
    }

    /**
     * Results are delivered as broadcasts with action BROADCAST_ACTION and the data under
     * BROADCAST_KEY.
     */
    private void initScan() {
        try {
            mScanManager = ScanManager.getDefaultInstance(context);
            mScanManager.setOPMode(1);
            mScanManager.setBroadcastKey(BROADCAST_KEY);
            mScanManager.setBroadcastAction(BROADCAST_ACTION);
            mScanManager.setVibrate(true);//打开震动
            mScanManager.enableAllSYM(true);
            mScanManager.setPlaySound(true);//打开扫描声
            mScanManager.setEndMark(1);
            mScanManager.openScanner();//打开扫描引擎
        } catch (Exception e) {
            // Cleared so unregisterBrocast can detect a device without scanner support.
            mScanManager = null;
            Log.e("scan", "该设备不支持扫码，跳过初始化", e);
            return;
        }
        Log.i("scan", "设备扫码初始化完成");
    }

}
