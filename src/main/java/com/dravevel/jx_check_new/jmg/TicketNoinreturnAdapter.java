/*
 * Renders tickets as read-only rows showing name, main code, sycount and an optional card id and
 * message. No listeners are attached, so it never changes the beans. Each getView call inflates a
 * new row and reads the bean at that position.
 */
package com.dravevel.jx_check_new.jmg;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravevel.jx_check_new.R;

import java.util.ArrayList;

public class TicketNoinreturnAdapter extends BaseAdapter  {
    // 需要匹配的数据源
    private ArrayList<TicketBean> consumes;
    // 上下文
    private Context activityContext;

    public TicketNoinreturnAdapter(ArrayList<TicketBean> consumes, Context activityContext ) {
        super();
        // The list is held by reference, so rows show its current contents whenever the view
        // redraws.
        this.consumes = consumes;
        this.activityContext = activityContext;
    }

    @Override
    public int getCount() {
        if (consumes.size() > 0) {
            return consumes.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return consumes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position,  View convertView, ViewGroup parent) {
        // 创建视图，当前返回的视图
        // 动态布局映射
        View currentView = LayoutInflater.from(activityContext)
                .inflate(R.layout.item_show_heyan, null);
        TextView tvGoodsName = currentView
                .findViewById(R.id.tv_goods_name);
        TextView tvGoodsCode = currentView
                .findViewById(R.id.tv_goods_code);
        TextView tvGoodsNum = currentView
                .findViewById(R.id.tv_goods_num);
        LinearLayout ll_background = currentView
                .findViewById(R.id.ll_backgroud);
        TextView tv_id_code = currentView.findViewById(R.id.tv_id_code);
        TextView tv_message = currentView.findViewById(R.id.tv_message);
        // Same state rule as TicketAdapter: "1" gives a white row and any other value a grey one,
        // and a null state throws. Nothing is hidden here, so rows that cannot be selected still
        // show every field.
        if(consumes.get(position).getState().equals("1")){
            ll_background.setBackgroundColor(Color.WHITE);
        }else{
            ll_background.setBackgroundColor(Color.parseColor("#40e2e2e2"));
        }
        tvGoodsName.setText(consumes.get(position).getPname()) ;
        tvGoodsCode.setText("门票码:"+consumes.get(position).getMaincode() ) ;
        // Shows sycount, not count, after an x; for a sycount of "2" the text is x2.
        tvGoodsNum.setText("x"+consumes.get(position).getSycount() ) ;
        // Cardid must be non-null. An empty string hides the line, as an empty message does below.
        if(consumes.get(position).getCardid().equals("")){
            tv_id_code.setVisibility(View.GONE);
        }else{
            tv_id_code.setText("证件号:"+consumes.get(position).getCardid()) ;
            tv_id_code.setVisibility(View.VISIBLE);
        }
        if(consumes.get(position).getMessage().equals("")){
            tv_message.setVisibility(View.GONE);
        }else{
            tv_message.setText(consumes.get(position).getMessage());
            tv_message.setVisibility(View.VISIBLE);
        }
        return currentView;
    }
}
