package com.jalnofen.www.mypopupWindow;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.jalnofen.www.R;

import java.util.Calendar;

/**
 * 年月日选择（生日等）。确定时回调的年、月、日都带一个单位字：如 "2024年"、"05月"、"09日"。
 */
public class DatePickerPopupWindow extends DateWheelPopupWindow {
    private OnBirthListener birthListener;

    public DatePickerPopupWindow(Activity activity, boolean futureVisible) {
        super(activity, futureVisible);
        popView.findViewById(R.id.wv_date_hour).setVisibility(View.GONE);
        popView.findViewById(R.id.wv_date_minute).setVisibility(View.GONE);
    }

    /** 下次显示时面板从底部滑入 */
    public void setAnimationUpIn() {
        TranslateAnimation upIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        upIn.setDuration(300);
        popView.findViewById(R.id.ly_changeDate_child).setAnimation(upIn);
    }

    /** ymd 为 {年, 月, 日} 的文字，null 或读不出数字时选今天 */
    public void setCurrentDate(String[] ymd) {
        if (ymd != null && ymd.length >= 3) {
            try {
                selectDate(toInt(ymd[0]), toInt(ymd[1]), toInt(ymd[2]));
                return;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        Calendar today = Calendar.getInstance();
        selectDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
    }

    private static int toInt(String text) {
        return Integer.parseInt(text.replaceAll("\\D", ""));
    }

    public void setChangeDateListener(OnBirthListener birthListener) {
        this.birthListener = birthListener;
    }

    public interface OnBirthListener {
        void onClick(String year, String month, String day);
    }

    @Override
    protected void onSure() {
        if (birthListener != null)
            birthListener.onClick(currentText(wvYear), currentText(wvMonth), currentText(wvDay));
        dismiss();
    }
}
