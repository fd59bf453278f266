/*
 * Callback through which the scan receivers pass each scanned string.
 */
package com.dravevel.jx_check_new.util;

/**
 * 类描述：数据回调Interface
 */

public interface CallDataBack {
    void result(String ean);
}
