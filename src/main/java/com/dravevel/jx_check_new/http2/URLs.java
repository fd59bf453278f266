/*
 * Empty path suffix constant in the second client's package.
 */
package com.dravevel.jx_check_new.http2;

import java.io.Serializable;

/**
 * @Description: 域名
 */

public class URLs implements Serializable {
    public static final String HOST = "";

}
