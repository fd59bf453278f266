/*
 * Shows a modal dialog where the user picks how many park entries to use, capped at value, and
 * reports the choice through onHttpCallBack. The constructor stores value and the activity in
 * static fields, then calls showNoticeDialog. showNoticeDialog inflates the layout, wires the
 * plus, minus, cancel and confirm handlers, sizes the window and shows it. The count starts at
 * "1". Plus stops at value and minus stops at 1, while confirm checks typed input again before
 * passing the trimmed text to callBack.onClick. All state is static, so a new dialog overwrites
 * the fields used by the handlers of any earlier one.
 */
package com.dravevel.jx_check_new.check;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevel.jx_check_new.R;

public class CheckNumberDialog {

    /**
     * The most recent dialog built by showNoticeDialog; dissmissNoticeDialog acts on this
     * reference only.
     */
    private static Dialog mWaitingDialog;

    /**
     * Must be set before showNoticeDialog runs, since it inflates the view and creates the dialog
     * with it; the constructor does this.
     */
    private static Activity activity;
    private static TextView ticketInfo;
   private static EditText text;
    private static TextView cancle;
    private static TextView sure;
    /**
     * Upper bound on the count, checked by the plus handler and by confirm.
     */
    private static Integer value;
    private static ImageView ivCheckAdd, ivCheckReduce;


    /**
     * Building an instance opens the dialog at once; the instance holds no state of its own,
     * because every field it writes is static.
     */
    public CheckNumberDialog(Integer value,String info, Activity activity, onHttpCallBack callBack) {
        this.value = value;
        this.activity = activity;
        showNoticeDialog(value,info, callBack);
    }

    public static void showNoticeDialog(final  Integer value,String info, final onHttpCallBack callBack) {
        mWaitingDialog = new Dialog(activity, R.style.progress_dialog);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_check_number, null);
        text = view.findViewById(R.id.dialog_notice_content);
        cancle = view.findViewById(R.id.dialog_notice_cancle);
        sure = view.findViewById(R.id.dialog_notice_sure);
        ticketInfo = view.findViewById(R.id.dialog_notice_ticket_info);
        text.setText("1");
        ticketInfo.setText(info);

        ivCheckAdd = view.findViewById(R.id.iv_check_add);
        ivCheckReduce = view.findViewById(R.id.iv_check_reduce);

        ivCheckAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty field shows a toast and leaves the count unchanged, so the
                // Integer.valueOf below always gets non-empty text.
                if (text.getText().toString().trim() == null||text.getText().toString().trim().equals("")){

                    Toast.makeText(activity, "入园人数不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Adding stops once the count equals value: with value 3, the count goes 1→2→3,
                // and the next tap only shows a toast.
                if (Integer.valueOf(text.getText().toString().trim()).equals(value)) {

                    Toast.makeText(activity, "不能超过可入园次数", Toast.LENGTH_SHORT).show();

                } else {
                    text.setText(Integer.valueOf(text.getText().toString().trim()) + 1 + "");
                }


            }
        });

        ivCheckReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (text.getText().toString().trim() == null||text.getText().toString().trim().equals("")){

                    Toast.makeText(activity, "入园人数不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The count never goes below 1 through this button: from "2" it becomes "1", and a
                // tap on "1" does nothing.
                if (!text.getText().toString().trim().equals("1")) {

                    text.setText(Integer.valueOf(text.getText().toString().trim()) -1 + "");

                }


            }
        });

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                mWaitingDialog.dismiss();
                // dismiss() does not fire the OnCancelListener set below, so onCancle runs once
                // here rather than twice.
                callBack.onCancle();
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (text.getText().toString().trim() == null||text.getText().toString().trim().equals("")){

                    Toast.makeText(activity, "入园人数不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The user can type into the field, so confirm repeats the bounds checks that the
                // buttons enforce.
                if (Integer.valueOf(text.getText().toString().trim()) < 1) {
                    Toast.makeText(activity, "入园人数至少一人", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Typed counts above the cap are rejected: with value 2, "3" shows a toast, and
                // "2" dismisses the dialog and sends "2" to onClick.
                if (value < Integer.valueOf(text.getText().toString().trim())) {
                    Toast.makeText(activity, "不能超过可入园次数", Toast.LENGTH_SHORT).show();
                    return;
                }

                mWaitingDialog.dismiss();
                callBack.onClick(text.getText().toString().trim());
            }
        });

        mWaitingDialog.setContentView(view);


        Window dialogWindow = mWaitingDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        lp.gravity = Gravity.CENTER;

        // On a display 1080 px wide this gives 864 px.
        lp.width = (int) (d.getWidth() * 0.8); // 宽度为屏幕宽度的0.8

        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);
        // Back closes the dialog like the cancel button, so onCancle is called either way.
        mWaitingDialog.setCanceledOnTouchOutside(false);
        mWaitingDialog.setCancelable(true);
        // Back cancels the dialog, and this listener turns that into the same onCancle call as the
        // cancel button.
        mWaitingDialog.setOnCancelListener(dialog -> callBack.onCancle());
        if (!mWaitingDialog.isShowing()) {
            mWaitingDialog.show();
        }
    }

    /**
     * Must be called after showNoticeDialog, because mWaitingDialog is only assigned there.
     */
    public static void dissmissNoticeDialog() {
        if (mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
        }
    }

    /**
     * onClick receives the confirmed count as trimmed text between 1 and value; onCancle runs
     * after the cancel button or back.
     */
    public interface onHttpCallBack {

        void onClick(String content);

        void onCancle();
    }
}
