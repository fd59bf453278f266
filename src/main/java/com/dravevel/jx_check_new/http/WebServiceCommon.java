/*
 * Contract for the first client: a version check, ticket verification and entry recording, each
 * reporting its reply asynchronously through the given callback.
 */
package com.dravevel.jx_check_new.http;

import org.xutils.common.Callback;

public interface WebServiceCommon {

    void update(String versionCode,String appId,Callback.CacheCallback<String> callback);

    void update(String versionCode,Callback.CacheCallback<String> callback);

    void checkTicket(String type,String num,Callback.CacheCallback<String> callback);

    void inPark(String type,String num,String count,Callback.CacheCallback<String> callback);
}
