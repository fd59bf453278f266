/*
 * Fixed request path that the first client appends to the stored server address.
 */
package com.dravevel.jx_check_new.http;

import java.io.Serializable;

public class URLs implements Serializable {
    public static final String HOST = "/appinterface.aspx";
}
