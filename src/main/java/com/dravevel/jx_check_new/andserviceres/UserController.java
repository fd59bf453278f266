/*
 * Receives the parsed request values from the request handlers, reports a text line through the
 * static ServerManager.callBack, and returns the response text. ServerManager.callBack must be set
 * before any request arrives.
 */
package com.dravevel.jx_check_new.andserviceres;

public class UserController {
    String login(String account, String password) {
        // Both values must equal "123" exactly; for example, account "abc" reports "Login
        // failed.abc" but returns only "Login failed.".
        if ("123".equals(account) && "123".equals(password)) {
            ServerManager.callBack.result("Login successful.");
            return "Login successful.";
        } else {
            ServerManager.callBack.result("Login failed." + account);
            return "Login failed.";
        }
    }
    String setIdentifyCallBack(String deviceKey,
                               String personId,
                               String time,
                               String type,
                               String imgBase64,
                               String data,
                               String ip,
                               String searchScore,
                               String livenessScore) {
        // The values are joined with "\n:" in this order, with imgBase64 last so the long image
        // text does not push the short fields out of view.
        ServerManager.callBack.result("setIdentifyCallBack successful.:\n" + deviceKey + "\n:" + personId + "\n:" + time + "\n:" + type + "\n:" + data + "\n:" + ip + "\n:" + searchScore + "\n:" + livenessScore + "\n:" + imgBase64);
        return "setIdentifyCallBack successful.";
    }

}
