/*
 * Builds and posts the second client's requests through the xUtils HTTP stack, each with a
 * five-second connect timeout. Most methods share one pattern: pick the address from the stored
 * url plus an optional site, and wrap a Method name and a Parameter object in a JSON envelope. The
 * envelope is encrypted with SM4 when the stored KEY_GUOMI flag is set, or with JingxinDesUtil
 * otherwise, then posted as form field p with token and signature headers. The SM4 key is the
 * value from Sm2UtilTest.getPrivateKey, and the app-sign header is that value passed through
 * sm2_encrypt. login skips the flag and headers, deviceRegist skips the token, and test and update
 * send plain form fields.
 */
package com.dravevel.jx_check_new.http2;

import android.util.Log;

import com.dravevel.jx_check_new.jmg.TicketBean;
import com.dravevel.jx_check_new.sm.SM4Utils;
import com.dravevel.jx_check_new.sm.Sm2UtilTest;
import com.dravevel.jx_check_new.util.JingxinDesUtil;
import com.dravevel.jx_check_new.util.SpFile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @Description: 主网络接口
 */

public class WebServiceImpl implements WebServiceCommon {

    /**
     * Request under construction; every method overwrites it before use, so it holds only the
     * latest call's parameters and carries nothing between calls.
     */
    private RequestParams params = null;

    // 测试
    @Override
    public void test(Callback.CacheCallback<String> callback) {
        // Posts a fixed phone, password and loginType 1 as plain form fields to a fixed login
        // endpoint; nothing is read from SpFile.
        params = new RequestParams("https://login.example/rest/app/user/login");
        // Applies only to opening the connection: 5 * 1000 = 5000 ms. The same value is set in
        // every method of this class.
        params.setConnectTimeout(5 * 1000);
        try {
            params.addBodyParameter("phone", "demo_user");
            params.addBodyParameter("password", "YOUR_PASSWORD");
            params.addBodyParameter("loginType", "1");
            x.http().post(params, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 更新
    @Override
    public void update(String versionCode, Callback.CacheCallback<String> callback) {
        // Version check against the update service: plain form fields with AppType 1, no
        // encryption and no signature headers.
        params = new RequestParams("https://updates.example/appserives/Services.aspx");
        params.setConnectTimeout(5 * 1000);
        try {
            // AppId is sent as an empty string here, while the first client's update sends a fixed
            // id.
            params.addBodyParameter("AppId", "");
            params.addBodyParameter("Method", "AppVersion");
            params.addBodyParameter("token", "YOUR_TOKEN");
            params.addBodyParameter("AppType", "1");
            params.addBodyParameter("VersionCode", versionCode);
            x.http().post(params, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 核验门票
    @Override
    public void checkTicket(String type, String num, Callback.CacheCallback<String> callback) {
        // Address choice shared by most methods: with site "" the stored url is used alone; with a
        // non-empty site it is appended directly, so url "A" and site "B" give "AB" with no
        // separator added. This runs before the try, so an exception here reaches the caller
        // instead of being printed.
        if (!SpFile.getString("site").equals("")) {
            params = new RequestParams(SpFile.getString("url") + SpFile.getString("site"));
        } else {
            params = new RequestParams(SpFile.getString("url"));
        }
        params.setConnectTimeout(5 * 1000);
        try {
            // A fresh Sm2UtilTest per call supplies the key: its getPrivateKey result later
            // becomes the SM4 key bytes, and its sm2_encrypt output becomes the app-sign header.
            Sm2UtilTest sm2UtilTest = new Sm2UtilTest();
            String sign = sm2UtilTest.getPrivateKey();
            // The regex matches a line feed, so every newline is stripped from the encrypted
            // value; a header value must stay on one line.
            String appSign = sm2UtilTest.sm2_encrypt(sign).replaceAll("\\\n", "");
            // Logs the computed signature at error level on every call.
            Log.e("SM", "appSign:" + appSign);

            // json
            JSONObject json = new JSONObject();
            json.put("AppID", SpFile.getString("appID"));
            json.put("AppSecret", "");
            json.put("Method", "CheckTicket");
            json.put("Parameter", num);

            JSONObject parameter = new JSONObject();
            // rct_id is the stored terminal id; rct_type and rct_code are the caller's type and
            // scanned number.
            parameter.put("rct_id", SpFile.getString("id"));
            parameter.put("rct_type", type);
            parameter.put("rct_code", num);

            json.put("Parameter", parameter);
            String s;
            // KEY_GUOMI selects the cipher on each call: when true the envelope is SM4-encrypted
            // in ECB mode with the getPrivateKey bytes as key, otherwise JingxinDesUtil encodes
            // it.
            if (SpFile.getBoolean(SpFile.KEY_GUOMI)) {
                // 国密
                // 加密
                s = SM4Utils.encryptECB(json.toString(), sign.getBytes());
            } else {
                // des
                s = JingxinDesUtil.encode(json.toString());
            }
            // The encrypted envelope travels as the single form field p.
            params.addBodyParameter("p", s);
            params.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            // app-token is the stored login token; app-sign is the newline-stripped SM2 result
            // from above.
            params.addHeader("app-token", SpFile.getString("token"));
            params.addHeader("app-sign", appSign);
            // The call returns at once; the reply or error reaches the callback later. Exceptions
            // while building are only printed, so on such a failure the callback is never invoked.
            x.http().post(params, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 入园登记
    @Override
    public void inPark(String type, String num, String count, String json, Callback.CacheCallback<String> callback) {
        if (!SpFile.getString("site").equals("")) {
            params = new RequestParams(SpFile.getString("url") + SpFile.getString("site"));
        } else {
            params = new RequestParams(SpFile.getString("url"));
        }
        params.setConnectTimeout(5 * 1000);
        try {
            Sm2UtilTest sm2UtilTest = new Sm2UtilTest();
            String sign = sm2UtilTest.getPrivateKey();
            String appSign = sm2UtilTest.sm2_encrypt(sign).replaceAll("\\\n", "");
            Log.e("SM", "appSign:" + appSign);
            // json is the ticket text the caller holds; it must parse as a JSON object and contain
            // every key read below, because getString throws on a missing key.
            JSONObject ticket = new JSONObject(json);
            // json
            JSONObject request = new JSONObject();
            request.put("AppID", SpFile.getString("appID"));
            request.put("AppSecret", "");
            request.put("Method", "InRecord");

            JSONObject parameter = new JSONObject();
            // Each field is copied from the ticket under the same name, except num, which comes
            // from count, and two, which is read from the ticket's intwo key.
            parameter.put("barcode", ticket.getString("barcode"));
            parameter.put("identity", ticket.getString("identity"));
            parameter.put("medium", ticket.getString("medium"));
            parameter.put("num", count);
            parameter.put("productid", ticket.getString("productid"));
            parameter.put("projectid", ticket.getString("projectid"));
            parameter.put("terminalid", ticket.getString("terminalid"));
            parameter.put("terminalip", ticket.getString("terminalip"));
            parameter.put("ticketcode", ticket.getString("ticketcode"));
            parameter.put("transaction", ticket.getString("transaction"));
            parameter.put("splitType", ticket.getString("splitType"));
            parameter.put("splitcode", ticket.getString("splitcode"));
            parameter.put("two", ticket.getString("intwo"));
            request.put("Parameter", parameter);
            String s;
            if (SpFile.getBoolean(SpFile.KEY_GUOMI)) {
                // 国密
                // 加密
                s = SM4Utils.encryptECB(request.toString(), sign.getBytes());
            } else {
                // des
                s = JingxinDesUtil.encode(request.toString());
            }
            params.addBodyParameter("p", s);
            params.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            params.addHeader("app-token", SpFile.getString("token"));
            params.addHeader("app-sign", appSign);
            x.http().post(params, callback);
        } catch (Exception e) {
            e.printStackTrace();
            // A build failure, for instance a missing ticket key or unparsable json text, is
            // passed to onError with isOnCallback false and then to onFinished, so the caller
            // still hears back even though nothing was posted.
            callback.onError(e, false);
            callback.onFinished();
        }
    }

    @Override
    public void deviceRegist(String num, Callback.CacheCallback<String> callback) {
        // Always posts to the stored url alone, ignoring site.
        params = new RequestParams(SpFile.getString("url"));
        params.setConnectTimeout(5 * 1000);
        try {
            Sm2UtilTest sm2UtilTest = new Sm2UtilTest();
            String sign = sm2UtilTest.getPrivateKey();
            String appSign = sm2UtilTest.sm2_encrypt(sign).replaceAll("\\\n", "");
            Log.e("SM", "appSign:" + appSign);
            // json
            JSONObject json = new JSONObject();
            json.put("AppID", SpFile.getString("appID"));
            json.put("AppSecret", "");
            json.put("Method", "CTerminal");

            JSONObject parameter = new JSONObject();
            // The only parameter is the caller's code as rct_code; no stored terminal id is sent.
            parameter.put("rct_code", num);

            json.put("Parameter", parameter);
            String s;
            if (SpFile.getBoolean(SpFile.KEY_GUOMI)) {
                // 国密
                // 加密
                s = SM4Utils.encryptECB(json.toString(), sign.getBytes());
            } else {
                // des
                s = JingxinDesUtil.encode(json.toString());
            }
            params.addBodyParameter("p", s);
            params.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            // Only app-sign is attached here; no app-token header is sent.
            params.addHeader("app-sign", appSign);
            x.http().post(params, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 数量上传
    @Override
    public void upTianbao(String num, Callback.CacheCallback<String> callback) {
        if (!SpFile.getString("site").equals("")) {
            params = new RequestParams(SpFile.getString("url") + SpFile.getString("site"));
        } else {
            params = new RequestParams(SpFile.getString("url"));
        }
        params.setConnectTimeout(5 * 1000);
        try {
            Sm2UtilTest sm2UtilTest = new Sm2UtilTest();
            String sign = sm2UtilTest.getPrivateKey();
            String appSign = sm2UtilTest.sm2_encrypt(sign).replaceAll("\\\n", "");
            Log.e("SM", "appSign:" + appSign);
            // json
            JSONObject json = new JSONObject();
            json.put("AppID", SpFile.getString("appID"));
            json.put("AppSecret", "");
            // Reports a count: rct_id is the stored terminal id, and push_number is the caller's
            // string, sent unchanged.
            json.put("Method", "DaqAccessResourceTotal");

            JSONObject parameter = new JSONObject();
            parameter.put("rct_id", SpFile.getString("id"));
            parameter.put("push_number", num);

            json.put("Parameter", parameter);
            String s;
            if (SpFile.getBoolean(SpFile.KEY_GUOMI)) {
                // 国密
                // 加密
                s = SM4Utils.encryptECB(json.toString(), sign.getBytes());
            } else {
                // des
                s = JingxinDesUtil.encode(json.toString());
            }
            params.addBodyParameter("p", s);
            params.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            params.addHeader("app-token", SpFile.getString("token"));
            params.addHeader("app-sign", appSign);
            x.http().post(params, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 登录
    @Override
    public void login(String phone, String pwd, Callback.CacheCallback<String> callback) {
        // Login uses the stored url alone and sends no token or signature.
        params = new RequestParams(SpFile.getString("url"));
        params.setConnectTimeout(5 * 1000);
        try {
            // json
            JSONObject json = new JSONObject();
            json.put("AppID", SpFile.getString("appID"));
            json.put("AppSecret", "");
            json.put("Method", "AppLogin");

            JSONObject parameter = new JSONObject();
            parameter.put("username", phone);
            parameter.put("userpwd", pwd);

            json.put("Parameter", parameter);
            String s;
            // des
            s = JingxinDesUtil.encode(json.toString());
            params.addBodyParameter("p", s);
            params.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            x.http().post(params, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取统计数据
    @Override
    public void CheckNumber(Callback.CacheCallback<String> callback) {
        if (!SpFile.getString("site").equals("")) {
            params = new RequestParams(SpFile.getString("url") + SpFile.getString("site"));
        } else {
            params = new RequestParams(SpFile.getString("url"));
        }
        params.setConnectTimeout(5 * 1000);
        try {
            Sm2UtilTest sm2UtilTest = new Sm2UtilTest();
            String sign = sm2UtilTest.getPrivateKey();
            String appSign = sm2UtilTest.sm2_encrypt(sign).replaceAll("\\\n", "");
            Log.e("SM", "appSign:" + appSign);

            // json
            JSONObject json = new JSONObject();
            json.put("AppID", SpFile.getString("appID"));
            json.put("AppSecret", "");
            json.put("Method", "CheckNumber");

            JSONObject parameter = new JSONObject();
            // Statistics are requested for the stored terminal id only; no time range is sent.
            parameter.put("rct_id", SpFile.getString("id"));

            json.put("Parameter", parameter);
            String s;
            if (SpFile.getBoolean(SpFile.KEY_GUOMI)) {
                // 国密
                // 加密
                s = SM4Utils.encryptECB(json.toString(), sign.getBytes());
            } else {
                // des
                s = JingxinDesUtil.encode(json.toString());
            }
            params.addBodyParameter("p", s);
            params.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            params.addHeader("app-token", SpFile.getString("token"));
            params.addHeader("app-sign", appSign);
            x.http().post(params, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 记录查询
    @Override
    public void getDataRecord(String startTime, String endTime, Callback.CacheCallback<String> callback) {
        if (!SpFile.getString("site").equals("")) {
            params = new RequestParams(SpFile.getString("url") + SpFile.getString("site"));
        } else {
            params = new RequestParams(SpFile.getString("url"));
        }
        params.setConnectTimeout(5 * 1000);
        try {
            Sm2UtilTest sm2UtilTest = new Sm2UtilTest();
            String sign = sm2UtilTest.getPrivateKey();
            String appSign = sm2UtilTest.sm2_encrypt(sign).replaceAll("\\\n", "");
            Log.e("SM", "appSign:" + appSign);

            // json
            JSONObject json = new JSONObject();
            json.put("AppID", SpFile.getString("appID"));
            json.put("AppSecret", "");
            // Record query: terminalid is the stored id, and the two times are passed as the
            // caller's strings without any format check.
            json.put("Method", "PadReport");

            JSONObject parameter = new JSONObject();
            parameter.put("terminalid", SpFile.getString("id"));
            parameter.put("starttime", startTime);
            parameter.put("endtime", endTime);

            json.put("Parameter", parameter);
            String s;
            if (SpFile.getBoolean(SpFile.KEY_GUOMI)) {
                // 国密
                // 加密
                s = SM4Utils.encryptECB(json.toString(), sign.getBytes());
            } else {
                // des
                s = JingxinDesUtil.encode(json.toString());
            }
            params.addBodyParameter("p", s);
            params.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            params.addHeader("app-token", SpFile.getString("token"));
            params.addHeader("app-sign", appSign);
            x.http().post(params, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // pad扫码核验门票
    @Override
    public void padCheckTicket(String type, String code, String name, Callback.CacheCallback<String> callback) {
        if (!SpFile.getString("site").equals("")) {
            params = new RequestParams(SpFile.getString("url") + SpFile.getString("site"));
        } else {
            params = new RequestParams(SpFile.getString("url"));
        }
        params.setConnectTimeout(5 * 1000);
        try {
            Sm2UtilTest sm2UtilTest = new Sm2UtilTest();
            String sign = sm2UtilTest.getPrivateKey();
            String appSign = sm2UtilTest.sm2_encrypt(sign).replaceAll("\\\n", "");
            Log.e("SM", "appSign:" + appSign);

            // json
            JSONObject json = new JSONObject();
            json.put("AppID", SpFile.getString("appID"));
            json.put("AppSecret", "");
            // PadCheckTicket carries the same rct_id, rct_type and rct_code fields as CheckTicket,
            // plus the optional card info below.
            json.put("Method", "PadCheckTicket");

            JSONObject parameter = new JSONObject();
            parameter.put("rct_id", SpFile.getString("id"));
            parameter.put("rct_type", type);
            parameter.put("rct_code", code);
            // Only the type string "IC" adds ext_card_info holding the given name; any other type
            // ignores name. A null type throws here and the catch only prints it, so no request is
            // made and the callback is never called.
            if (type.equals("IC")) {
                JSONObject ext_card_info = new JSONObject();
                ext_card_info.put("fullName", name);
                parameter.put("ext_card_info", ext_card_info);
            }

            json.put("Parameter", parameter);
            String s;
            if (SpFile.getBoolean(SpFile.KEY_GUOMI)) {
                // 国密
                // 加密
                s = SM4Utils.encryptECB(json.toString(), sign.getBytes());
            } else {
                // des
                s = JingxinDesUtil.encode(json.toString());
            }
            params.addBodyParameter("p", s);
            params.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            params.addHeader("app-token", SpFile.getString("token"));
            params.addHeader("app-sign", appSign);
            x.http().post(params, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // pad入园登记
    @Override
    public void padInRecord(ArrayList<TicketBean> list, String checkType, Callback.CacheCallback<String> callback) {
        if (!SpFile.getString("site").equals("")) {
            params = new RequestParams(SpFile.getString("url") + SpFile.getString("site"));
        } else {
            params = new RequestParams(SpFile.getString("url"));
        }
        params.setConnectTimeout(5 * 1000);
        try {
            Sm2UtilTest sm2UtilTest = new Sm2UtilTest();
            String sign = sm2UtilTest.getPrivateKey();
            String appSign = sm2UtilTest.sm2_encrypt(sign).replaceAll("\\\n", "");
            Log.e("SM", "appSign:" + appSign);

            // json
            JSONObject json = new JSONObject();
            json.put("AppID", SpFile.getString("appID"));
            json.put("AppSecret", "");
            // One PadInRecord request registers a whole batch of tickets at once.
            json.put("Method", "PadInRecord");

            JSONObject parameter = new JSONObject();
            // terminalid is the stored id and checktype is the caller's value, shared by every
            // entry in checklist.
            parameter.put("terminalid", SpFile.getString("id"));
            parameter.put("checktype", checkType);

            JSONArray checklist = new JSONArray();
            // Each TicketBean becomes one checklist entry, in list order; an empty list still
            // sends an empty checklist array. A null getter result leaves that key out of its
            // entry, as JSONObject.put drops null values.
            for (final TicketBean ticketBean : list) {
                JSONObject item = new JSONObject();
                item.put("splitcode", ticketBean.getSplitcode());
                item.put("transaction", ticketBean.getTransaction());
                item.put("maincode", ticketBean.getMaincode());
                item.put("code", ticketBean.getCode());
                // The bean's count is sent under the name checknum.
                item.put("checknum", ticketBean.getCount());
                item.put("productid", ticketBean.getProductid());
                // 身份证
                item.put("cardid", ticketBean.getCardid());
                checklist.put(item);
            }
            // The array is attached only after the loop, so every entry is in place before the
            // envelope is serialised and encrypted.
            parameter.put("checklist", checklist);

            json.put("Parameter", parameter);
            String s;
            if (SpFile.getBoolean(SpFile.KEY_GUOMI)) {
                // 国密
                // 加密
                s = SM4Utils.encryptECB(json.toString(), sign.getBytes());
            } else {
                // des
                s = JingxinDesUtil.encode(json.toString());
            }
            params.addBodyParameter("p", s);
            params.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            params.addHeader("app-token", SpFile.getString("token"));
            params.addHeader("app-sign", appSign);
            x.http().post(params, callback);
        } catch (Exception e) {
            // Failures are only printed; the callback gets nothing.
            e.printStackTrace();
        }
    }
}
