/*
 * Single-method listener that receives each text line the controller reports.
 */
package com.dravevel.jx_check_new.andserviceres;

interface onCallBack {
    void result(String result);
}
