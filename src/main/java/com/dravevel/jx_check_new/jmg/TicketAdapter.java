/*
 * Renders tickets as rows that can be selected, each selectable row having a checkbox and a
 * quantity stepper, and writes the user's choices straight into the TicketBean objects. Row taps
 * and checkbox changes toggle ismpcheck. The plus and minus buttons, and a tap on the number,
 * change count, capped by sycount, either directly or through a numeric SearchDialog. After every
 * change the whole list goes to the Onclick listener, so the owner reads selection and quantities
 * from the same list the adapter holds.
 */
package com.dravevel.jx_check_new.jmg;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevel.jx_check_new.R;
import com.yanzhenjie.andserver.util.StringUtils;

import java.util.ArrayList;

public class TicketAdapter extends BaseAdapter {
    // 需要匹配的数据源
    private ArrayList<TicketBean> consumes;
    // 上下文
    private Activity activityContext;
    /**
     * Called with the full list after any selection or quantity change. It must be non-null, or
     * every tap throws.
     */
    private Onclick onclick;
    public TicketAdapter(ArrayList<TicketBean> consumes, Activity activityContext,Onclick onclick) {
        super();
        // The list is held by reference, so the adapter's edits to its beans are visible to the
        // caller. The caller's edits appear after notifyDataSetChanged.
        this.consumes = consumes;
        this.activityContext = activityContext;
        this.onclick=onclick;
    }

    @Override
    public int getCount() {
        // Returns the list size, so an empty list gives no rows.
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
        // The position doubles as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 创建视图，当前返回的视图
        // 动态布局映射
        View currentView = LayoutInflater.from(activityContext).inflate(R.layout.item_heyan, null);
        TextView tvProjectName = currentView.findViewById(R.id.tv_product_name);
        TextView tvGoodsName = currentView.findViewById(R.id.tv_goods_name);
        TextView tvExpiryDate = currentView.findViewById(R.id.tv_expiry_date);
        TextView tvGoodsTime = currentView.findViewById(R.id.tv_expiry_time);
        TextView tvGoodsCode = currentView.findViewById(R.id.tv_goods_code);
        TextView tvNum = currentView.findViewById(R.id.tv_goods_allnum);
        TextView tv_id_code = currentView.findViewById(R.id.tv_id_code);
        final TextView tvGoodsNum = currentView.findViewById(R.id.tv_goods_num);
        ImageView ivReduce = currentView.findViewById(R.id.item_pReduce);
        ImageView ivAdd = currentView.findViewById(R.id.item_pAdd);
        LinearLayout ll_background = currentView.findViewById(R.id.ll_backgroud);
        LinearLayout ll_num = currentView.findViewById(R.id.ll_item_num);
        final CheckBox cb_check = currentView.findViewById(R.id.cb_item_check);
        TextView tv_message= currentView.findViewById(R.id.tv_message);
        LinearLayout ll_opreat = currentView.findViewById(R.id.ll_opreat);
        final TicketBean ticketBean = consumes.get(position); // 取出我们的消费者对象
        // A state of "1" marks the row as selectable: white background, with the quantity controls
        // and checkbox shown. Any other state greys the row and hides them, and INVISIBLE keeps
        // their space. A null state throws NullPointerException.
        if(ticketBean.getState().equals("1")){
            ll_background.setBackgroundColor(Color.WHITE);
            ll_num.setVisibility(View.VISIBLE);
            cb_check.setVisibility(View.VISIBLE);
        }else{
            ll_background.setBackgroundColor(Color.parseColor("#40e2e2e2"));
            ll_num.setVisibility(View.INVISIBLE);
            cb_check.setVisibility(View.INVISIBLE);
        }
        String productname=ticketBean.getProductname();
        // The product name line hides when null or blank, and validdate and validtime below hide
        // through StringUtils.isEmpty. Cardid and message must be non-null, since equals is called
        // on them.
        if(productname==null||productname.trim().isEmpty()){
            tvGoodsName.setVisibility(View.GONE);
        }else{
            tvGoodsName.setText("产品名称："+productname);
            tvGoodsName.setVisibility(View.VISIBLE);
        }
        tvProjectName.setText("项目名称：" + ticketBean.getPname());
        if (StringUtils.isEmpty(ticketBean.getValiddate()))
            tvExpiryDate.setVisibility(View.GONE);
        else
            tvExpiryDate.setText("有效日期：" + ticketBean.getValiddate());
        if (StringUtils.isEmpty(ticketBean.getValidtime()))
            tvGoodsTime.setVisibility(View.GONE);
        else
            tvGoodsTime.setText("有效时间：" + ticketBean.getValidtime());
        tvGoodsCode.setText("票    号：    " + ticketBean.getCode());
        // Cardid has no default in TicketBean, so a bean without a card id set throws here.
        if (ticketBean.getCardid().equals("")) {
            tv_id_code.setVisibility(View.GONE);
        } else {
            tv_id_code.setText("证件号：     " + ticketBean.getCardid());
            tv_id_code.setVisibility(View.VISIBLE);
        }
        if(ticketBean.getMessage().equals("")){
            tv_message.setVisibility(View.GONE);
        }else{
            tv_message.setText(ticketBean.getMessage());
            tv_message.setVisibility(View.VISIBLE);
        }
        // The operation area is hidden only when sycount is exactly "0".
        if(ticketBean.getSycount().equals("0")){
            ll_opreat.setVisibility(View.GONE);
        }else{
            ll_opreat.setVisibility(View.VISIBLE);
        }
        tvNum.setText("票次" + ticketBean.getSycount());
        // The used count is appended only when usecount was set; otherwise the label shows sycount
        // alone.
        if (ticketBean.getUsecount() != null)
            tvNum.setText("票次" + ticketBean.getSycount() + "  已检" + ticketBean.getUsecount());
        tvGoodsNum.setText(ticketBean.getCount());
        if(ticketBean.isIsmpcheck()){
            // The checked state is set before the listener is attached, so this initial setChecked
            // does not fire onclick.
            cb_check.setChecked(true);
        }else{
            cb_check.setChecked(false);
        }
        // When ispccheck is true, the number shown is sycount instead of count. Count in the bean
        // stays unchanged until the user edits the number.
        if(ticketBean.isIspccheck()){
            tvGoodsNum.setText(ticketBean.getSycount());
        }
        // A row tap flips ismpcheck and the checkbox. The setChecked call also fires the checkbox
        // listener below, which sets the same value and notifies Onclick again, so one row tap
        // gives two callbacks.
        ll_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ticketBean.isIsmpcheck()){
                    ticketBean.setIsmpcheck(false);
                    cb_check.setChecked(false);
                }else{
                    ticketBean.setIsmpcheck(true);
                    cb_check.setChecked(true);
                }
                onclick.onclick(consumes);
            }
        });
        cb_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.e("checked",position+":"+isChecked);
                ticketBean.setIsmpcheck(isChecked);
                onclick.onclick(consumes);
            }
        });
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The base is the number shown in the TextView, not the bean's count. For example,
                // with sycount 3, a shown 2 becomes 3, while a shown 3 would become 4, which is
                // over 3, so the tap returns with nothing changed.
                int num = Integer.valueOf(tvGoodsNum.getText().toString().trim());
                num++;
                if (num > Integer.valueOf(ticketBean.getSycount())) {
                    return;
                } else {
                    tvGoodsNum.setText(num + "");
                    ticketBean.setCount(num + "");
                    onclick.onclick(consumes);
                }
            }
        });
        ivReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = Integer.valueOf(tvGoodsNum.getText().toString().trim());
                // The floor is 1: at 1 or below the tap is ignored, so the minus button never
                // reaches zero.
                if(num<=1){
                    return;
                }else{
                    num--;
                    tvGoodsNum.setText(num + "");
                    ticketBean.setCount(num + "");
                    onclick.onclick(consumes);
                }
            }
        });
        tvGoodsNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SearchDialog(activityContext, "提示", "请输入检票数量", "0", new SearchDialog.onHttpCallBack() {
                    @Override
                    public void onClick(String content) {
                        // The value is accepted only if it is at most sycount; otherwise a toast
                        // is shown and nothing changes. There is no lower bound here, so 0 is
                        // accepted. Digits beyond the int range throw NumberFormatException.
                        int num=Integer.valueOf(content);
                        if(num>Integer.valueOf(ticketBean.getSycount())){
                            Toast.makeText(activityContext,"超过可入次数！",Toast.LENGTH_SHORT).show();
                        }else{
                            tvGoodsNum.setText(num+"");
                            ticketBean.setCount(num + "");
                            onclick.onclick(consumes);
                        }
                    }

                    @Override
                    public void onCancle() {
                    }
                }).showDialog();

            }
        });
        return currentView;
    }

    public class ViewHolder {
        public TextView tvGoodsName;
        public CheckBox cb_check;
        public TextView tvGoodsNum;
        public TextView tvGoodsCode;
        public ImageView ivAdd;
        public ImageView ivReduce;
        public LinearLayout ll_background;
        public LinearLayout ll_num;
        public TextView tvGoodsAllNum;
    }
    /**
     * Receives the adapter's own list, the same object given to the constructor, after each
     * change.
     */
    public interface Onclick{
        void onclick(ArrayList<TicketBean> list);
    }
}
