// Stand-in for com.bigkoo.pickerview.TimePickerView of the Android-PickerView library (the version
// the app used is not served by the registries): a plain date picker with only the members
// jmg/RecordActivity uses. It shows the app's custom layout in a Dialog and puts the platform
// DatePicker (spinner mode) and, only when hour or minute is asked for, a TimePicker into its
// FrameLayout "timepicker".
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.bigkoo.pickerview.listener.CustomListener;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    private final Builder builder;
    private final Dialog dialog;
    private final View contentView;
    private final DatePicker datePicker;
    private TimePicker timePicker;

    private TimePickerView(Builder builder) {
        this.builder = builder;
        Context context = builder.context;
        Calendar date = builder.date != null ? builder.date : Calendar.getInstance();
        boolean[] type = builder.type;

        contentView = LayoutInflater.from(context).inflate(builder.layoutRes, null);
        if (builder.customListener != null) {
            builder.customListener.customLayout(contentView);
        }

        LinearLayout pickers = new LinearLayout(context);
        pickers.setOrientation(LinearLayout.HORIZONTAL);

        // The base Widget.DatePicker style without a style attribute gives the spinner mode.
        datePicker = new DatePicker(context, null, 0, android.R.style.Widget_DatePicker);
        datePicker.setCalendarViewShown(false);
        datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        String[] names = {"year", "month", "day"};
        for (int i = 0; i < names.length; i++) {
            if (!type[i]) {
                View spinner = datePicker.findViewById(Resources.getSystem().getIdentifier(names[i], "id", "android"));
                if (spinner != null) {
                    spinner.setVisibility(View.GONE);
                }
            }
        }
        pickers.addView(datePicker);

        if (type[3] || type[4]) {
            // No style at all: spinner is the TimePicker's default mode.
            timePicker = new TimePicker(context, null, 0, 0);
            timePicker.setIs24HourView(true);
            timePicker.setHour(date.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(date.get(Calendar.MINUTE));
            pickers.addView(timePicker);
        }

        ViewGroup frame = contentView.findViewById(
                context.getResources().getIdentifier("timepicker", "id", context.getPackageName()));
        frame.addView(pickers);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(builder.outSideCancelable);
    }

    public void show() {
        dialog.show();
    }

    /**
     * Sends the date shown in the picker to the OnTimeSelectListener; hour and minute are 0 when
     * no TimePicker is shown.
     */
    public void returnData() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        if (timePicker != null) {
            c.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
            c.set(Calendar.MINUTE, timePicker.getMinute());
        }
        if (builder.timeSelectListener != null) {
            builder.timeSelectListener.onTimeSelect(c.getTime(), contentView);
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    /**
     * Content size, labels, line spacing, text offsets, center label and divider colour have no
     * visible effect on the platform pickers, so those setters only return the builder.
     */
    public static class Builder {

        private Context context;
        private OnTimeSelectListener timeSelectListener;
        private Calendar date;
        private int layoutRes;
        private CustomListener customListener;
        private boolean[] type = new boolean[]{true, true, true, true, true, true};
        private boolean outSideCancelable = true;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.timeSelectListener = listener;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setLayoutRes(int res, CustomListener customListener) {
            this.layoutRes = res;
            this.customListener = customListener;
            return this;
        }

        public Builder setContentSize(int textSizeContent) {
            return this;
        }

        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setLabel(String label_year, String label_month, String label_day,
                                String label_hours, String label_mins, String label_seconds) {
            return this;
        }

        public Builder setLineSpacingMultiplier(float lineSpacingMultiplier) {
            return this;
        }

        public Builder setTextXOffset(int x_offset_year, int x_offset_month, int x_offset_day,
                                      int x_offset_hours, int x_offset_minutes, int x_offset_seconds) {
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            this.outSideCancelable = cancelable;
            return this;
        }

        public Builder isCenterLabel(boolean isCenterLabel) {
            return this;
        }

        public Builder setDividerColor(int dividerColor) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
