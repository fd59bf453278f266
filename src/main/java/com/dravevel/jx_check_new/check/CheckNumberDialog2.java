/*
 * Shows a modal count picker for park entries, like CheckNumberDialog, and adds an optional head
 * image and a count row that is hidden when only one entry is allowed. The constructor stores
 * value and the activity in static fields, then calls showNoticeDialog. showNoticeDialog builds
 * the view, sets what is visible, wires the plus, minus, cancel and confirm handlers, makes the
 * window 0.9 of the screen width and shows it. Confirm checks the typed count against 1 and value
 * before passing the trimmed text to callBack.onClick. Cancel and back both lead to onCancle.
 * Because the fields are static, a new dialog replaces the state used by any earlier one.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevel.jx_check_new.R;

import org.xutils.x;

public class CheckNumberDialog2 {

    /**
     * The most recent dialog built by showNoticeDialog; dissmissNoticeDialog acts on this
     * reference only.
     */
    private static Dialog mWaitingDialog;

    /**
     * Must be set before showNoticeDialog runs, since it inflates the view and creates the dialog
     * with it.
     */
    private static Activity activity;
    private static TextView ticketInfo;
    private static EditText text;
    private static TextView cancle;
    private static TextView sure;
    /**
     * Upper bound on the count; it also decides whether the plus/minus row is shown.
     */
    private static Integer value;
    private static ImageView ivCheckAdd, ivCheckReduce,ivHead;
    /**
     * Row holding the count controls, hidden when value is 1.
     */
    private static LinearLayout ll_num;


    /**
     * Opens the dialog right away; the head image is loaded from headUrl, and hidden without one.
     */
    public CheckNumberDialog2(Integer value, String info, String headUrl,Activity activity, onHttpCallBack callBack) {
        // These writes go to static fields, so the instance itself carries no state.
        this.value = value;
        this.activity = activity;
        showNoticeDialog(value, info, headUrl,callBack);
    }

    public static void showNoticeDialog(final Integer value, String info, String headUrl, final onHttpCallBack callBack) {
        mWaitingDialog = new Dialog(activity, R.style.progress_dialog);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_check_number2, null);
        text = view.findViewById(R.id.dialog_notice_content);
        cancle = view.findViewById(R.id.dialog_notice_cancle);
        sure = view.findViewById(R.id.dialog_notice_sure);
        ticketInfo = view.findViewById(R.id.dialog_notice_ticket_info);
        ll_num = view.findViewById(R.id.ll_num);
        text.setText("1");
        // Gives the count field focus from the start, so the user can type a number without
        // tapping it first.
        text.requestFocus();
        ticketInfo.setText(info);

        ivCheckAdd = view.findViewById(R.id.iv_check_add);
        ivCheckReduce = view.findViewById(R.id.iv_check_reduce);
        ivHead = view.findViewById(R.id.iv_head);
        // With value 1 the only valid count is the preset "1", so the row is hidden and confirm
        // sends "1".
        if (value == 1) {

            ll_num.setVisibility(View.GONE);
        }else {
            ll_num.setVisibility(View.VISIBLE);

        }

        // A null or empty headUrl hides the image; otherwise xUtils loads the image from the URL
        // into ivHead.
        if (headUrl == null || headUrl.equals("")) {

            ivHead.setVisibility(View.GONE);
        }else{
            ivHead.setVisibility(View.VISIBLE);
            x.image().bind(ivHead, headUrl);

        }
        ivCheckAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (text.getText().toString().trim() == null || text.getText().toString().trim().equals("")) {

                    Toast.makeText(activity, "入园人数不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Adding stops once the count equals value: with value 4, the count goes 1→2→3→4,
                // and the next tap only shows a toast.
                if (Integer.valueOf(text.getText().toString().trim()).equals(value)) {

                    Toast.makeText(activity, "不能超过可入园次数", Toast.LENGTH_SHORT).show();

                } else {
                    text.setText(Integer.valueOf(text.getText().toString().trim()) + 1 + "");
                    // setText puts the cursor back at the start, so focus is requested again and
                    // the cursor is moved after the last digit, ready for further typing.
                    text.requestFocus();
                    text.setSelection(text.getText().length());
                }


            }
        });

        ivCheckReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (text.getText().toString().trim() == null || text.getText().toString().trim().equals("")) {

                    Toast.makeText(activity, "入园人数不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The count never goes below 1 through this button; a tap on "1" leaves it as it
                // is.
                if (!text.getText().toString().trim().equals("1")) {

                    text.setText(Integer.valueOf(text.getText().toString().trim()) - 1 + "");
                    text.requestFocus();
                    text.setSelection(text.getText().length());
                }


            }
        });

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                mWaitingDialog.dismiss();
                // dismiss() does not fire the OnCancelListener, so onCancle runs once here.
                callBack.onCancle();
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (text.getText().toString().trim() == null || text.getText().toString().trim().equals("")) {

                    Toast.makeText(activity, "入园人数不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Typed input bypasses the buttons, so confirm checks again that the count is at
                // least 1.
                if (Integer.valueOf(text.getText().toString().trim()) < 1) {
                    Toast.makeText(activity, "入园人数至少一人", Toast.LENGTH_SHORT).show();
                    return;
                }

                // With value 3, a typed "5" only shows a toast, while "3" closes the dialog and
                // sends "3".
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

        // On a display 1080 px wide this gives 972 px.
        lp.width = (int) (d.getWidth() * 0.9); // 宽度为屏幕宽度的0.9

        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);
        // Touching outside does not close the dialog, so only the two buttons or back can end it.
        mWaitingDialog.setCanceledOnTouchOutside(false);
        // Back closes the dialog like the cancel button, so onCancle is called either way.
        mWaitingDialog.setCancelable(true);
        // Back cancels the dialog, and this listener reports it through onCancle.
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
     * onClick receives the confirmed count as trimmed text; onCancle runs after the cancel button
     * or back.
     */
    public interface onHttpCallBack {

        void onClick(String content);

        void onCancle();
    }
}
