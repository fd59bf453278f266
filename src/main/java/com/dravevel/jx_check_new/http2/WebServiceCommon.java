/*
 * Contract for the second client: a fixed test login, a version check, device registration,
 * operator login, and the ticket calls for verifying tickets, recording entries, uploading counts,
 * fetching statistics and querying records. The pad methods take either a scanned code or a whole
 * ticket list. Each reply arrives asynchronously through the given callback.
 */
package com.dravevel.jx_check_new.http2;

import com.dravevel.jx_check_new.jmg.TicketBean;

import java.util.ArrayList;

import org.xutils.common.Callback;

/**
 * @Description: 主网络接口
 */

public interface WebServiceCommon {
    void test(Callback.CacheCallback<String> callback);

    void update(String versionCode, Callback.CacheCallback<String> callback);

    // 核验门票
    void checkTicket(String type, String num, Callback.CacheCallback<String> callback);

    // 入园登记
    void inPark(String type, String num, String count, String json, Callback.CacheCallback<String> callback);

    // 设备配准
    void deviceRegist(String num, Callback.CacheCallback<String> callback);

    // 上传数量
    void upTianbao(String num,Callback.CacheCallback<String> callback);

    // 登录
    void login(String phone, String pwd, Callback.CacheCallback<String> callback);

    // 获取统计数据
    void CheckNumber(Callback.CacheCallback<String> callback);

    // 记录查询
    void getDataRecord(String startTime, String endTime, Callback.CacheCallback<String> callback);

    // pad扫码核验门票
    void padCheckTicket(String type, String code, String name, Callback.CacheCallback<String> callback);

    // pad入园登记
    void padInRecord(ArrayList<TicketBean> list, String checkType, Callback.CacheCallback<String> callback);
}
