/*
 * Reads device and network identifiers on Android: whether telephony exists and its phone type, an
 * IMEI with an ANDROID_ID fallback, the build serial and the Wi-Fi MAC address. Each static method
 * works on its own, using the context only to look up system services or the content resolver.
 */
package com.dravevel.jx_check_new.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class PhoneUtils {


    public static boolean isPhone(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service counts the same as PHONE_TYPE_NONE, so both give false.
        if (tm == null || tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * 获取电话类型，无法获取时返回-1
     * @param context
     * @return
     */
    public static int getPhoneType(Context context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            return tm.getPhoneType();
        }
        // -1 differs from every TelephonyManager.PHONE_TYPE_ value, so callers can tell a missing
        // service apart from PHONE_TYPE_NONE.
        return -1;
    }


    public static String getPhoneStatus(Context context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        StringBuilder sb = new StringBuilder();
        // String concatenation turns a null device id into the text "null".
        sb.append("" + tm.getDeviceId());            //  IMEI
        return sb.toString();
    }

    public static String getIMEI(Context context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String  deviceId = null;

        // getDeviceId can throw, for example a SecurityException when the phone-state permission
        // is not granted; catching it lets the ANDROID_ID fallback below run.
        try {
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(deviceId)){
            deviceId = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
        }
        return deviceId;
    }

    /**
     * 获取设备硬件标识
     *
     * @return
     */
    public static String getPhoneDeviceId(Context context) {
        return Build.SERIAL;
    }

    /**
     * 获取mac 地址
     *
     * @param mContext
     * @return
     */
    public static String getMac(Context mContext) {
        WifiManager wifi = (WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }
}
