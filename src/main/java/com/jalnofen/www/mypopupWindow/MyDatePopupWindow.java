package com.jalnofen.www.mypopupWindow;

import android.content.Context;
import android.view.View;

import com.jalnofen.www.R;
import com.jalnofen.www.mypopupWindow.wheelview.WheelView;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期（年月日）或时间（时分）选择，确定时回调 "yyyy-MM-dd" 或 "HH:mm"。
 */
public class MyDatePopupWindow extends DateWheelPopupWindow {
    private final WheelView wvHour, wvMinute;
    private boolean timeType;
    private OnMyDateChangeListener myDateChangeListener;

    public MyDatePopupWindow(Context context) {
        super(context, true);
        wvHour = initWheel(R.id.wv_date_hour);
        wvMinute = initWheel(R.id.wv_date_minute);
        setWheelItems(wvHour, numbers(0, 23, "时"), 0);
        setWheelItems(wvMinute, numbers(0, 59, "分"), 0);
        setDateType();
    }

    /** 选年月日 */
    public void setDateType() {
        showWheels(false);
    }

    /** 选时分 */
    public void setTimeType() {
        showWheels(true);
    }

    private void showWheels(boolean time) {
        timeType = time;
        int dateVisibility = time ? View.GONE : View.VISIBLE;
        wvYear.setVisibility(dateVisibility);
        wvMonth.setVisibility(dateVisibility);
        wvDay.setVisibility(dateVisibility);
        wvHour.setVisibility(time ? View.VISIBLE : View.GONE);
        wvMinute.setVisibility(time ? View.VISIBLE : View.GONE);
    }

    /** 毫秒时间戳，null 或 0 时取现在 */
    public void setCurrentTime(Long time) {
        Calendar calendar = Calendar.getInstance();
        if (time != null && time != 0)
            calendar.setTimeInMillis(time);
        selectDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        wvHour.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
        wvMinute.setCurrentItem(calendar.get(Calendar.MINUTE));
    }

    public void setMyDateChangeListener(OnMyDateChangeListener myDateChangeListener) {
        this.myDateChangeListener = myDateChangeListener;
    }

    public interface OnMyDateChangeListener {
        void onMyDateChange(String result);
    }

    @Override
    protected void onSure() {
        if (myDateChangeListener != null)
            myDateChangeListener.onMyDateChange(timeType
                    ? String.format(Locale.US, "%02d:%02d", wvHour.getCurrentItem(), wvMinute.getCurrentItem())
                    : String.format(Locale.US, "%04d-%02d-%02d", year(), month(), day()));
        dismiss();
    }
}
