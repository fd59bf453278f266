/*
 * List adapter that shows TicketBean entries as rows with product name, code and a quantity
 * written as "x" plus the dialog count. It reads straight from the list passed to its constructor,
 * so changes the caller makes to that list appear after the next notifyDataSetChanged. The nested
 * Onclick interface declares a callback that receives a list of tickets.
 */
package com.dravevel.jx_check_new.jmg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravevel.jx_check_new.R;

import java.util.ArrayList;

/**
 * 组团、流团票券核验界面 核验按钮 adapter
 */
public class HeiyanAdapter extends BaseAdapter {
    private Context activityContext;

    private ArrayList<TicketBean> consumes;

    private Onclick onclick;

    /**
     * The list is kept by reference, not copied, and it must not be null because getCount reads
     * its size. The context is used to inflate each row.
     */
    public HeiyanAdapter(ArrayList<TicketBean> consumes, Context activityContext) {
        this.consumes = consumes;
        this.activityContext = activityContext;
    }

    @Override
    public int getCount() {

        // The row count is simply the list size, so an empty list gives zero rows.
        if (consumes.size() > 0) {
            return consumes.size();
        } else
            return 0;

    }

    @Override
    public Object getItem(int position) {
        return consumes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the row position, so it changes whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each call inflates item_show_heyan and fills its three text views from the TicketBean at
        // this position.
        View view = LayoutInflater.from(activityContext).inflate(R.layout.item_show_heyan, null);
        TextView tv_goods_name = view.findViewById(R.id.tv_goods_name);
        TextView tv_goods_code = view.findViewById(R.id.tv_goods_code);
        TextView tv_goods_num = view.findViewById(R.id.tv_goods_num);
        tv_goods_name.setText(consumes.get(position).getPname());
        tv_goods_code.setText(consumes.get(position).getCode());
        // For example, a dialog count of 3 is shown as "x3".
        tv_goods_num.setText("x" + consumes.get(position).getDialogcount());

        return view;

    }


    public interface Onclick {
        void onclick(ArrayList<TicketBean> consumes);
    }

}
