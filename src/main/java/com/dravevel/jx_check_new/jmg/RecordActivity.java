/*
 * Shows check records for a date range. onCreate fills both date fields with today and loads at
 * once; later loads come from the search button or from finishing the date pickers. getData
 * fetches the range with getDataRecord, then fills listData and the two total fields from the
 * reply, and MyAdapter draws one row per listData entry. Picking a start date opens the end-date
 * picker after a short delay, and picking the end date runs the search, so choosing a range is one
 * guided sequence. Error code "40001" sends the user back to login.
 */
package com.dravevel.jx_check_new.jmg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.dravevel.jx_check_new.R;
import com.dravevel.jx_check_new.check.LoginActivity;
import com.dravevel.jx_check_new.check.X5WebViewProgressDialog;
import com.dravevel.jx_check_new.http2.WebServiceImpl;
import com.dravevel.jx_check_new.util.CommUtil;
import com.dravevel.jx_check_new.util.ExitDialog;
import com.dravevel.jx_check_new.util.SpFile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class RecordActivity extends Activity {

    private TextView tvStartTime,tvEndTime;
    private TextView tv_record_num,tv_record_ticketnum,tv_record_back,tv_record_search;
    private ListView listView;
    private MyAdapter adapter;
    private X5WebViewProgressDialog progressDialog;

    /**
     * Today as yyyy-MM-dd, fixed when the screen is created; choseData splits it on "-" to set
     * each picker's starting date.
     */
    private String cur_day = "";

    private LinearLayout ll_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        initView();
        // Claims "cur", so JMGMainActivity's reader handler ignores input while this screen is
        // open.
        SpFile.putString("cur", "RecordActivity");
        // The current time in milliseconds is passed as a string and formatted by
        // CommUtil.SetTimeType.
        cur_day = CommUtil.SetTimeType(System.currentTimeMillis() + "", "yyyy-MM-dd");
        tvStartTime.setText(cur_day);
        tvEndTime.setText(cur_day);
        String starttime = tvStartTime.getText().toString().trim();
        String endtime = tvEndTime.getText().toString().trim();
        // Both fields were just set, so the first load runs at once for today through today.
        if (!starttime.equals("") && !endtime.equals("")) {
            getData(starttime, endtime);
        }
    }

    private void initView() {
        progressDialog = new X5WebViewProgressDialog(this);
        tvStartTime = findViewById(R.id.tv_starttime);
        tvStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choseData(tvStartTime, "开始时间");
            }
        });

        tvEndTime = findViewById(R.id.tv_endtime);
        tvEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choseData(tvEndTime, "结束时间");
            }
        });


        tv_record_num = findViewById(R.id.tv_record_num);
        tv_record_ticketnum = findViewById(R.id.tv_record_ticketnum);
        tv_record_back = findViewById(R.id.tv_record_back);
        listView = findViewById(R.id.lv_record);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);

        tv_record_search = findViewById(R.id.tv_record_search);

        tv_record_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecordActivity.this.finish();
            }
        });

        tv_record_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSearch();
            }
        });

        ll_content = findViewById(R.id.ll_content);
    }

    /**
     * Reads the range from the two text views, so it uses whatever the pickers last wrote. An
     * empty field shows a toast instead of sending a request.
     */
    private void startSearch() {
        String starttime = tvStartTime.getText().toString().trim();
        String endtime = tvEndTime.getText().toString().trim();
        if (!starttime.equals("") && !endtime.equals("")) {
            getData(starttime, endtime);
        } else {
            Toast.makeText(this, "请选择日期", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a date-only picker on dateView, starting from today's date, not the date already in
     * the field.
     */
    private void choseData(TextView dateView, String pickerTitle) {

        Calendar c = Calendar.getInstance();

        // Calendar months are zero-based, so the month part of cur_day is reduced by one; year and
        // day are used as written.
        c.set(Integer.valueOf(cur_day.split("-")[0]), Integer.valueOf(cur_day.split("-")[1]) - 1, Integer.valueOf(cur_day.split("-")[2]));


        // A new picker is built on every call and stored in pvTime. The ok and cancel handlers
        // read pvTime when clicked, so they act on the most recently built picker. Only the year,
        // month and day wheels are shown, and tapping outside does not close it.
        pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                String date_str = DateUtil.convertDateToStringOnlyYMD(date);
                dateView.setText(date_str);

                // Choosing a start date opens the end-date picker 350 ms later, and choosing an
                // end date runs the search. The chain moves on only through the ok button, because
                // cancel just dismisses.
                if (pickerTitle.equals("开始时间")) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            choseData(tvEndTime, "结束时间");
                        }
                    }, 350);
                } else {
                    startSearch();
                }

            }
        }).setDate(c).setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
            @Override
            public void customLayout(View view) {
                final TextView ok = view.findViewById(R.id.choose_date_sure);
                TextView cancel = view.findViewById(R.id.choose_date_cancel);
                TextView title = view.findViewById(R.id.choose_date_title);
                title.setText(pickerTitle);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData fires onTimeSelect with the date on the wheels; the picker
                        // then closes.
                        pvTime.returnData();
                        pvTime.dismiss();

                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pvTime.dismiss();
                    }
                });
            }
        }).setContentSize(18).setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "时", "分", "秒").setLineSpacingMultiplier(1.2f)
                .setTextXOffset(0, 0, 0, 40, 0, -40)
                .setOutSideCancelable(false)
                .isCenterLabel(false)
                .setDividerColor(0xff24ad9d).build();

        pvTime.show();

    }

    /**
     * The most recent picker; it is replaced on every choseData call.
     */
    TimePickerView pvTime;

    /**
     * Rows shown by MyAdapter. getData replaces the whole list and never edits it in place.
     */
    private ArrayList<RecordBean> listData = new ArrayList<RecordBean>();

    /**
     * Each call builds a new WebServiceImpl and shows the progress dialog. onFinished does
     * nothing, so onSuccess and onError each dismiss the dialog themselves.
     */
    private void getData(String starttime, String endtime) {
        progressDialog.show();
        WebServiceImpl webServiceImpl = new WebServiceImpl();
        webServiceImpl.getDataRecord(starttime, endtime, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    progressDialog.dismiss();
                    Log.e("record_result", result);
                    JSONObject jsonObject = new JSONObject(result);
                    // "00000" is success. data holds the rows, with number, ticketNum and p_name
                    // read as strings, and root[0] holds totalnumber and totalticketNum.
                    if (jsonObject.getString("errcode").equals("00000")) {
                        // The rows are read into a new list that replaces listData only once the
                        // totals are read too, so an unreadable reply leaves the shown rows as they
                        // are; the adapter reads the listData field and sees the new list on notify.
                        ArrayList<RecordBean> rows = new ArrayList<>();
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            RecordBean recordBean = new RecordBean();
                            recordBean.setNumber(dataArray.getJSONObject(i).getString("number"));
                            recordBean.setTicketNum(dataArray.getJSONObject(i).getString("ticketNum"));
                            recordBean.setP_name(dataArray.getJSONObject(i).getString("p_name"));
                            rows.add(recordBean);
                        }
                        tv_record_num.setText(jsonObject.getJSONArray("root").getJSONObject(0).getString("totalnumber"));
                        tv_record_ticketnum.setText(jsonObject.getJSONArray("root").getJSONObject(0).getString("totalticketNum"));
                        listData = rows;
                        adapter.notifyDataSetChanged();
                        // An empty success hides the list area and shows a no-data toast; the
                        // totals from root are still written.
                        if (listData.size() > 0) {
                            ll_content.setVisibility(View.VISIBLE);
                        } else {
                            ll_content.setVisibility(View.GONE);
                            Toast.makeText(RecordActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The session has ended: confirming clears the login flag and starts
                        // LoginActivity in a fresh task.
                        if (jsonObject.getString("errcode").equals("40001")) {
                            new ExitDialog("登录失效，请重新登录", RecordActivity.this, new ExitDialog.onHttpCallBack() {
                                @Override
                                public void onClick() {
                                    SpFile.putBoolean("login", false);
                                    Intent intent = new Intent(RecordActivity.this, LoginActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            // Any other error code empties the rows, sets both totals to "0",
                            // hides the list and shows the server's errmsg.
                            String errmsg = jsonObject.getString("errmsg");
                            listData = new ArrayList<>();
                            tv_record_num.setText("0");
                            tv_record_ticketnum.setText("0");
                            ll_content.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                            Toast.makeText(RecordActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // Malformed JSON or a missing key ends here with a toast; the progress dialog
                    // was already dismissed at the top of onSuccess.
                    e.printStackTrace();
                    Toast.makeText(RecordActivity.this, "数据异常,请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // String.valueOf turns a null message into "null" for the log.
                Log.e("error", String.valueOf(ex.getMessage()));
                progressDialog.dismiss();
                Toast.makeText(RecordActivity.this, "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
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

    /**
     * Reads the listData field on every call, so reassigning listData and calling
     * notifyDataSetChanged is enough to refresh the list. getItem and getItemId return fixed
     * placeholder values, and getView inflates a new row each time instead of reusing the passed
     * view.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = getLayoutInflater().inflate(R.layout.item_record, null);
            TextView tv_item_name = v.findViewById(R.id.tv_item_name);
            TextView tv_item_number = v.findViewById(R.id.tv_item_number);
            TextView tv_item_ticketNum = v.findViewById(R.id.tv_item_ticketNum);
            tv_item_name.setText(listData.get(i).getP_name());
            // number is shown under the check-count label and ticketNum under the ticket-count
            // label.
            tv_item_number.setText("检票次数："+listData.get(i).getNumber());
            tv_item_ticketNum.setText("检票张数："+listData.get(i).getTicketNum());
            return v;
        }
    }
}
