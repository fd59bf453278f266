/*
 * Formats a Date as yyyy-MM-dd in the default time zone, building a new SimpleDateFormat on each
 * call.
 */
package com.dravevel.jx_check_new.jmg;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * Date 转 yyyy-MM-dd
     */
    public static String convertDateToStringOnlyYMD(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
