/*
 * Builds the write-off screen from the intent extras code, type and data. getTickets parses data
 * into TicketBean rows, which TicketAdapter shows. The confirm button gathers the rows whose
 * ismpcheck flag is set, asks again in ShowHxDialog, then sends them with padInRecord while the
 * progress dialog shows. On errcode 00000 it plays the success sound and returns to
 * JMGMainActivity; on 40001 it offers a fresh login; otherwise it shows errmsg. getTickets,
 * backToMain and playingmusic are static helpers that HexiaoNoinreturnActivity also calls.
 */
package com.dravevel.jx_check_new.jmg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevel.jx_check_new.R;
import com.dravevel.jx_check_new.check.LoginActivity;
import com.dravevel.jx_check_new.check.MainActivityHttpNewInterfaceXDL;
import com.dravevel.jx_check_new.check.PlayingMusicServices;
import com.dravevel.jx_check_new.check.X5WebViewProgressDialog;
import com.dravevel.jx_check_new.http2.WebServiceImpl;
import com.dravevel.jx_check_new.util.CustomClickListener;
import com.dravevel.jx_check_new.util.ExitDialog;
import com.dravevel.jx_check_new.util.SpFile;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 核销界面: lists the checked ticket's rows, the operator picks rows and counts, and the
 * confirmed rows are written off through padInRecord.
 */
public class HexiaoActivity extends Activity {

    /**
     * The same list is shared with TicketAdapter; the confirm handler reads each bean's ismpcheck
     * flag from it.
     */
    private ArrayList<TicketBean> list;
    private TicketAdapter adapter;
    /**
     * Passed unchanged to padInRecord.
     */
    private String type;
    private X5WebViewProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hexiao);
        SpFile.putString("cur", "HexiaoActivity");
        progressDialog = new X5WebViewProgressDialog(this);
        type = getIntent().getStringExtra("type");
        ((TextView) findViewById(R.id.tv_hexiao_code)).setText("票号：" + getIntent().getStringExtra("code"));
        list = getTickets(getIntent().getStringExtra("data"));
        // The adapter's click callback is left empty; selection is read from the beans only when
        // confirm is pressed.
        adapter = new TicketAdapter(list, this, new TicketAdapter.Onclick() {
            @Override
            public void onclick(ArrayList<TicketBean> list) {
            }
        });
        ((ListView) findViewById(R.id.lv_hexiao)).setAdapter(adapter);

        findViewById(R.id.tv_hexiao_sure).setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Collects only the flagged rows; with none, a toast is shown and nothing is sent.
                ArrayList<TicketBean> selected = new ArrayList<>();
                for (TicketBean bean : list) {
                    if (bean.isIsmpcheck()) {
                        selected.add(bean);
                    }
                }
                if (selected.size() == 0) {
                    Toast.makeText(HexiaoActivity.this, "请选择需要核验的门票", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The request goes out only from the dialog's onClick; cancelling sends nothing.
                new ShowHxDialog(HexiaoActivity.this, selected, new ShowHxDialog.onHttpCallBack() {
                    @Override
                    public void onClick() {
                        inRecord(selected);
                    }

                    @Override
                    public void onCancle() {
                    }
                });
            }
        });
        findViewById(R.id.tv_hexiao_back).setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                finish();
            }
        });
    }

    /**
     * The rows come as a JSON array whose keys are TicketBean's field names.
     */
    static ArrayList<TicketBean> getTickets(String data) {
        ArrayList<TicketBean> beans = new ArrayList<>();
        try {
            // Malformed data throws here, and the method then returns an empty list.
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                TicketBean bean = new TicketBean();
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Each key must name a declared TicketBean field, and every value is read as a
                    // string. An unknown key throws, and the catch below stops parsing, so the
                    // rows before it are returned and the rest are dropped.
                    SpFile.setValueToFiled(TicketBean.class.getDeclaredField(key), bean, json.getString(key));
                }
                beans.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return beans;
    }

    /**
     * Back to the main screen, whose onNewIntent replays the last action because of "next".
     */
    static void backToMain(Activity activity) {
        Intent intent = new Intent(activity, JMGMainActivity.class);
        intent.putExtra("next", true);
        // CLEAR_TOP with SINGLE_TOP reuses a running JMGMainActivity, finishes the screens above
        // it and delivers this intent to its onNewIntent instead of creating a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    //播放音乐
    static void playingmusic(Activity activity, int raw) {
        Intent intent = new Intent(activity, PlayingMusicServices.class);
        intent.putExtra("type", MainActivityHttpNewInterfaceXDL.PLAT_MUSIC);
        intent.putExtra("sound", "raw");
        intent.putExtra("raw", raw);
        activity.startService(intent);
    }

    private void inRecord(ArrayList<TicketBean> selected) {
        // Shown before the request; both onSuccess and onError dismiss it.
        progressDialog.show();
        new WebServiceImpl().padInRecord(selected, type, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Dismissed first, so a reply that fails to parse still closes the spinner;
                    // the catch only prints the trace.
                    progressDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("errcode").equals("00000")) {
                        Toast.makeText(HexiaoActivity.this, "核销成功", Toast.LENGTH_SHORT).show();
                        playingmusic(HexiaoActivity.this, R.raw.checksuccess);
                        backToMain(HexiaoActivity.this);
                    } else if (jsonObject.getString("errcode").equals("40001")) {
                        new ExitDialog("登录失效，请重新登录", HexiaoActivity.this, new ExitDialog.onHttpCallBack() {
                            @Override
                            public void onClick() {
                                SpFile.putBoolean("login", false);
                                Intent intent = new Intent(HexiaoActivity.this, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        });
                    } else {
                        // Any other errcode shows the server's errmsg and keeps the selection for
                        // another try.
                        Toast.makeText(HexiaoActivity.this, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure only shows a toast; the screen and its selection stay, so the
                // operator can confirm again.
                progressDialog.dismiss();
                Toast.makeText(HexiaoActivity.this, "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }
        });
    }
}
