/*
 * Sends the first client's requests through the xUtils HTTP stack. The update overloads post plain
 * form fields to a fixed update service. checkTicket and inPark read the server address, app id
 * and terminal ip from SpFile, nest the call details in a JSON envelope, encrypt it with AESUtil
 * and post it as form field json. Replies arrive asynchronously at the caller's callback;
 * exceptions raised while building a request are only printed.
 */
package com.dravevel.jx_check_new.http;

import android.app.Activity;
import android.util.Log;

import com.dravevel.jx_check_new.check.PackageUtils;
import com.dravevel.jx_check_new.check.UpdateDialog;
import com.dravevel.jx_check_new.util.AESUtil;
import com.dravevel.jx_check_new.util.SpFile;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WebServiceImpl implements WebServiceCommon {

    /**
     * Request being built; each request method replaces it, so it only ever refers to the most
     * recent call's parameters.
     */
    private RequestParams params=null;

    /**
     * Checks for a newer version using this app's version name and, when the service answers,
     * hands the parsed JSON reply to a new UpdateDialog; network errors and cancellation are
     * ignored.
     */
    public static void updateVersion(final Activity context){
        WebServiceCommon webServiceCommon =new WebServiceImpl();
        webServiceCommon.update(PackageUtils.getVersionName(context),new Callback.CacheCallback<String>(){

            @Override
            public boolean onCache(String result) {
                // Returning false means a cached reply is not accepted, so the request still goes
                // to the network.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                try{
                    Log.e("updateVersion",result);
                    JSONObject jsonObject=new JSONObject(result);
                    new UpdateDialog(context,jsonObject);
                }catch (Exception e){
                    // An exception carrying exactly this message ends the handler quietly; any
                    // other failure, including a reply that isn't valid JSON, is printed.
                    if("无需更新".equals(e.getMessage())){
                        return;
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void update(String versionCode,Callback.CacheCallback<String> callback) {
        // Delegates with the fixed app id, so callers only need to supply the version.
        update(versionCode,"YOUR_APP_ID",callback);
    }


    @Override
    public void update(String versionCode, String appId,Callback.CacheCallback<String> callback) {
        // All five values travel as plain form fields; unlike the ticket calls, nothing here is
        // encrypted.
        params=new RequestParams("https://updates.example/appserives/Services.aspx");
        try {
            params.addBodyParameter("AppId",appId);
            params.addBodyParameter("Method","AppVersion");
            params.addBodyParameter("token","YOUR_TOKEN");
            params.addBodyParameter("AppType","1");
            params.addBodyParameter("VersionCode",versionCode);

            x.http().post(params, callback);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void checkTicket(String type, String num, Callback.CacheCallback<String> callback) {
        // URLs.HOST already begins with a slash, so the stored url is expected without a trailing
        // one; a url ending in a host name gives that host followed by the fixed path.
        params=new RequestParams(SpFile.getString("url")+URLs.HOST);
        try {
            // json
            JSONObject json=new JSONObject();
            json.put("AppID",SpFile.getString("appID"));
            json.put("AppSecret","");
            json.put("Method","CheckTicket");
            json.put("Parameter",num);

            JSONObject parameter=new JSONObject();
            parameter.put("CTerminalIP",SpFile.getString("ip"));
            parameter.put("CType",type);
            parameter.put("CCode",num);

            json.put("Parameter",parameter);
            // The whole envelope is encrypted by AESUtil and posted as the single form field json.
            String s= AESUtil.encryptString2Base64(json.toString(),null,null);
            params.addBodyParameter("json",s);
            params.setHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8");
            x.http().post(params, callback);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void inPark(String type, String num,String count,Callback.CacheCallback<String> callback) {
        params=new RequestParams(SpFile.getString("url")+URLs.HOST);
        try {
            // json
            JSONObject json=new JSONObject();
            json.put("AppID",SpFile.getString("appID"));
            json.put("AppSecret","");
            json.put("Method","InRecord");

            JSONObject parameter=new JSONObject();
            parameter.put("InTerminalIP",SpFile.getString("ip"));
            parameter.put("InType",type);
            parameter.put("InBarCode",num);
            // InCount is passed through as the caller's string; no parsing or range check happens
            // here.
            parameter.put("InCount",count);

            json.put("Parameter",parameter);
            String s= AESUtil.encryptString2Base64(json.toString(),null,null);
            params.addBodyParameter("json",s);
            params.setHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8");
            x.http().post(params, callback);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
