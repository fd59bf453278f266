/*
 * Both methods pass through to Datetimeutil.setTimeType; getCurDate hands it the current time in
 * milliseconds as a decimal string.
 */
package com.dravevel.jx_check_new.util;

/**
 * 日期工具，格式化交给 Datetimeutil
 */
public class CommUtil {

    /**
     * 当天日期 yyyy-MM-dd
     */
    public static String getCurDate() {
        return Datetimeutil.setTimeType(System.currentTimeMillis() + "", "yyyy-MM-dd");
    }

    /**
     * 毫秒时间转成指定格式
     */
    public static String SetTimeType(String times, String type) {
        return Datetimeutil.setTimeType(times, type);
    }
}
