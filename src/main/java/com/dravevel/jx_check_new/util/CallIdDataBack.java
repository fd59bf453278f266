/*
 * Callback that delivers a code string together with an image.
 */
package com.dravevel.jx_check_new.util;

import android.graphics.Bitmap;

/**
 * 类描述：ean,图片回调Interface
 */

public interface CallIdDataBack {
    void result(String ean, Bitmap bitmap);
}
