package com.dravevel.jx_check_new.check;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用版本信息
 */
public class PackageUtils {

    /**
     * The versionName from the manifest, or "" when the package can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
