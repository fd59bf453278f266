/*
 * Lists the rows consumed when checking already wrote the ticket off. It parses the data extra
 * with HexiaoActivity.getTickets into a TicketNoinreturnAdapter and plays the success sound as
 * soon as it opens. The next button returns to JMGMainActivity through backToMain, while back only
 * finishes this screen.
 */
package com.dravevel.jx_check_new.jmg;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravevel.jx_check_new.R;
import com.dravevel.jx_check_new.util.CustomClickListener;
import com.dravevel.jx_check_new.util.SpFile;

/**
 * 检票即核销: the server already wrote the ticket off at check time, so this screen only lists
 * what was consumed.
 */
public class HexiaoNoinreturnActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hexiao_noinreturn);
        SpFile.putString("cur", "HexiaoNoinreturnActivity");
        ((TextView) findViewById(R.id.tv_hexiao_code)).setText("票号：" + getIntent().getStringExtra("code"));
        ((ListView) findViewById(R.id.lv_hexiao)).setAdapter(new TicketNoinreturnAdapter(HexiaoActivity.getTickets(getIntent().getStringExtra("data")), this));
        // Runs in every onCreate, so a recreated activity, e.g. after rotation, plays the sound
        // again.
        HexiaoActivity.playingmusic(this, R.raw.checksuccess);

        findViewById(R.id.tv_hexiao_next).setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                HexiaoActivity.backToMain(HexiaoNoinreturnActivity.this);
            }
        });
        findViewById(R.id.tv_hexiao_back).setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                finish();
            }
        });
    }
}
