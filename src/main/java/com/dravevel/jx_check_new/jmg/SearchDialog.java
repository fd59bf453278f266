/*
 * Builds a modal input dialog with a title, a hinted text field and cancel, clear and confirm
 * buttons, and reports the result through onHttpCallBack. The constructor stores the texts and
 * calls showNoticeDialog, which builds and sizes the dialog but does not show it; showDialog is
 * what makes it visible. Confirm passes the trimmed, non-empty text to onClick, and cancel calls
 * onCancle; both dismiss the dialog first. The dialog and text field are shared by showDialog,
 * dissmissNoticeDialog and cleanContent, which need the constructor to have run first.
 */
package com.dravevel.jx_check_new.jmg;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevel.jx_check_new.R;
import com.dravevel.jx_check_new.util.AnimationUtil;

public class SearchDialog {

    private  Dialog mWaitingDialog;
    private TextView tv_cancle;
    private TextView tv_clear;
    private TextView tv_sure;
    private EditText et_text;
    private TextView tv_title;
    private  Activity activity;
    /**
     * These starting values are always replaced by the constructor arguments, so a null argument
     * leaves the field null. A null inputType makes showNoticeDialog throw NullPointerException at
     * the equals check.
     */
    private String title="手动核验";
    private String hintText="请输入门票编码/身份证号";
    /**
     * Only "0" has an effect: it switches the field to numeric input. Any other value keeps the
     * input type set by the layout.
     */
    private  String inputType="1";
    public SearchDialog(Activity activity, String title, String hintText, String inputType, final onHttpCallBack callBack){
        this.activity=activity;
        this.title=title;
        this.hintText=hintText;
        this.inputType=inputType;
        showNoticeDialog(callBack);
    }
    /**
     * 提示框
     *
     * @param callBack
     */
    public void showNoticeDialog(final onHttpCallBack callBack) {
        // Each call creates a new Dialog and rebinds every view field, so calling it again
        // replaces the dialog that showDialog and dissmissNoticeDialog act on.
        mWaitingDialog = new Dialog(activity, R.style.progress_dialog);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_search, null);
        AnimationUtil.enterAnimation(view);
        tv_title= view.findViewById(R.id.title);
        tv_title.setText(title);
        et_text = view.findViewById(R.id.dialog_search_content);
        et_text.setHint(hintText);
        tv_cancle = view.findViewById(R.id.dialog_search_exit);
        tv_clear = view.findViewById(R.id.dialog_search_clear);
        tv_sure = view.findViewById(R.id.dialog_search_sure);
        // Makes the field show characters as typed rather than masked.
        et_text.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        if(inputType.equals("0")){
                et_text.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWaitingDialog.dismiss();
                callBack.onCancle();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means whitespace-only input counts as empty. In that case the hint is
                // shown as a toast, the dialog stays open and no callback runs.
                String content = et_text.getText().toString().trim();
                if(content.equals("")){
                    Toast.makeText(activity,hintText,Toast.LENGTH_SHORT).show();
                }else{
                    // The dialog is dismissed before onClick runs, so the callback sees it already
                    // closed.
                    mWaitingDialog.dismiss();
                    callBack.onClick(content);
                }
            }
        });
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_text.setText("");
            }
        });
        // 获取对话框当前的参数值
        mWaitingDialog.setContentView(view);
        Window window = mWaitingDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        Display d = activity.getWindowManager().getDefaultDisplay();
        lp.gravity = Gravity.CENTER;
        // The width is 80% of the display width in pixels, truncated. For example, a display 1080
        // pixels wide gives a width of 864.
        lp.width = (int) (d.getWidth() * 0.8); // 宽度为屏幕的0.8
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(R.color.transparent);
        // Touches outside the dialog are ignored, but the back key still cancels it. No cancel
        // listener is set, so that path closes the dialog without calling onCancle.
        mWaitingDialog.setCanceledOnTouchOutside(false);
        mWaitingDialog.setCancelable(true);
    }
    public interface onHttpCallBack {
        void onClick(String content);
        void onCancle();
    }
    //显示弹窗
    public void showDialog(){
        // The isShowing check means repeated calls do nothing while the dialog is visible.
        if (!mWaitingDialog.isShowing()) {
            mWaitingDialog.show();
        }
    }
    //关闭弹窗
    public  void dissmissNoticeDialog(){
        if (mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
        }
    }
    //清空内容
    public void cleanContent(){
        // Clears only the text; the dialog keeps its current visibility.
        et_text.setText("");
    }
}
