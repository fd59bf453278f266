/*
 * Reads and writes a handful of settings (ip, port, device, voice, config and a daily count) in
 * the private SharedPreferences file "save_value". Each accessor fetches that file anew through
 * MyApplication's instance, so none of them can run before MyApplication.onCreate has assigned it.
 * A missing string gives an empty string and a missing count gives 0.
 */
package com.dravevel.jx_check_new.check;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareCookie {
    private static final String COOKIE_FILE = "save_value";
    private static final String SATEL_LITE_MENU_IS_OPEN = "SATEL_LITE_MENU_IS_OPEN";

    public static String getIp() {
        return MyApplication.getAppContext().getSharedPreferences(COOKIE_FILE, Context.MODE_PRIVATE).getString("ip", "");
    }

    public static void saveIp(String ip) {
        // commit writes synchronously on the calling thread; its success result is ignored here
        // and in every other save method.
        SharedPreferences.Editor editor = MyApplication.getAppContext().getSharedPreferences(COOKIE_FILE, Context.MODE_PRIVATE).edit();
        editor.putString("ip", ip);
        editor.commit();
    }

    public static String getVoice() {
        return MyApplication.getAppContext().getSharedPreferences(COOKIE_FILE, Context.MODE_PRIVATE).getString("voice", "");
    }

    public static void saveVoice(String voice) {
        SharedPreferences.Editor editor = MyApplication.getAppContext().getSharedPreferences(COOKIE_FILE, Context.MODE_PRIVATE).edit();
        editor.putString("voice", voice);
        editor.commit();
    }

    /**
     * Stored as text; MyApplication parses it, and an empty value leaves the port at 0 there.
     */
    public static String getPort() {
        return MyApplication.getAppContext().getSharedPreferences(COOKIE_FILE, Context.MODE_PRIVATE).getString("port", "");
    }

    public static void savePort(String port) {
        SharedPreferences.Editor editor = MyApplication.getAppContext().getSharedPreferences(COOKIE_FILE, Context.MODE_PRIVATE).edit();
        editor.putString("port", port);
        editor.commit();
    }

    public static String getDevice() {
        return MyApplication.getAppContext().getSharedPreferences(COOKIE_FILE, Context.MODE_PRIVATE).getString("device", "");
    }

    public static void saveDevice(String device) {
        SharedPreferences.Editor editor = MyApplication.getAppContext().getSharedPreferences(COOKIE_FILE, Context.MODE_PRIVATE).edit();
        editor.putString("device", device);
        editor.commit();
    }

    /**
     * Opaque text; this class neither parses nor checks it.
     */
    public static String getConfig() {
        return MyApplication.getAppContext().getSharedPreferences(COOKIE_FILE, Context.MODE_PRIVATE).getString("config", "");
    }

    public static void saveConfig(String config) {
        SharedPreferences.Editor editor = MyApplication.getAppContext().getSharedPreferences(COOKIE_FILE, Context.MODE_PRIVATE).edit();
        editor.putString("config", config);
        editor.commit();
    }

    public static Integer getTodayNum() {
        // Boxed to Integer, so a missing key gives 0 rather than null.
        return MyApplication.getAppContext().getSharedPreferences(COOKIE_FILE, Context.MODE_PRIVATE).getInt("today", 0);
    }

    /**
     * A null argument throws NullPointerException when it is unboxed for putInt.
     */
    public static void saveTodayNum(Integer todayNum) {
        SharedPreferences.Editor editor = MyApplication.getAppContext().getSharedPreferences(COOKIE_FILE, Context.MODE_PRIVATE).edit();
        editor.putInt("today", todayNum);
        editor.commit();
    }
}
