/*
 * Shows a confirmation dialog that lists tickets merged by code, with a confirm button whose label
 * carries a total count, and reports confirm or cancel through onHttpCallBack. The constructor
 * folds the given list into the static beans list. It then calls showNoticeDialog, which builds
 * the dialog with a HeiyanAdapter over that list and shows it at once. All fields are static, so
 * every instance shares one dialog, list and activity, and dissmissNoticeDialog acts on whichever
 * dialog was built last.
 */
package com.dravevel.jx_check_new.jmg;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.dravevel.jx_check_new.R;
import com.dravevel.jx_check_new.util.CustomClickListener;

import java.util.ArrayList;

public class ShowHxDialog {

    private static Dialog mWaitingDialog;
    private static TextView tv_cancle;
    private static TextView tv_sure;
    private static Activity activity;
    private static ListView lv_hx_show;
    private static HeiyanAdapter adapter;
    private static ArrayList<TicketBean> beans;
    public ShowHxDialog(Activity activity, ArrayList<TicketBean> consumes,final onHttpCallBack callBack){
        ShowHxDialog.activity =activity;
        // Replaces the shared list, so entries from an earlier instance are not carried over.
        ShowHxDialog.beans=new ArrayList<>();
        beans.clear();
        // 按票号合并，累加同一票号的数量
        for(int i=0;i<consumes.size();i++){
            boolean merged=false;
            for(int j=0;j<beans.size();j++){
                if(beans.get(j).getCode().equals(consumes.get(i).getCode())){
                    int sum=Integer.valueOf(beans.get(j).getDialogcount())+Integer.valueOf(consumes.get(i).getCount());
                    beans.get(j).setDialogcount(sum+"");
                    merged=true;
                    break;
                }
            }
            if(!merged){
                TicketBean bean=consumes.get(i);
                bean.setDialogcount(bean.getCount());
                beans.add(bean);
            }
        }
        showNoticeDialog(callBack);
    }

    /**
     * 提示框
     *
     * @param callBack
     */
    public static void showNoticeDialog(final onHttpCallBack callBack) {
        // Relies on the constructor having set the static activity and beans. Called on its own
        // before any instance exists, it fails on the null activity.
        mWaitingDialog = new Dialog(ShowHxDialog.activity, R.style.progress_dialog);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_hexiao, null);
        lv_hx_show = view.findViewById(R.id.lv_hx_show);
        tv_cancle = view.findViewById(R.id.dialog_search_cancle);
        tv_sure = view.findViewById(R.id.dialog_search_sure);
        adapter=new HeiyanAdapter(beans,activity);
        lv_hx_show.setAdapter(adapter);
        // The total sums the merged count of each entry kept in beans. An empty list gives a label
        // showing 0.
        int totalCount=0;
        for (TicketBean bean :beans){
            int num=Integer.valueOf(bean.getDialogcount());
            totalCount+=num;
        }
        tv_sure.setText("确认核验（"+totalCount+"）");
        // Both buttons dismiss the dialog before invoking their callback.
        tv_cancle.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                mWaitingDialog.dismiss();
                callBack.onCancle();
            }
        });
        tv_sure.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                mWaitingDialog.dismiss();
                callBack.onClick();
            }
        });
        // 获取对话框当前的参数值
        mWaitingDialog.setContentView(view);
        Window window = mWaitingDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        Display d = activity.getWindowManager().getDefaultDisplay();
        lp.gravity = Gravity.CENTER;
        lp.width = (int) (d.getWidth() * 0.8); // 宽度为屏幕的0.8
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(R.color.transparent);
        // The back key cancels the dialog without calling onCancle, because no cancel listener is
        // set.
        mWaitingDialog.setCanceledOnTouchOutside(false);
        mWaitingDialog.setCancelable(true);
        if (!mWaitingDialog.isShowing()) {
            mWaitingDialog.show();
        }
    }
    public interface onHttpCallBack {
        void onClick();
        void onCancle();
    }
    //关闭弹窗
    public static void dissmissNoticeDialog(){
        // Throws NullPointerException if no instance has been created yet, because mWaitingDialog
        // is still null.
        if (mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
        }
    }
}
