package com.jalnofen.www.mypopupWindow;

import android.content.Context;

import com.jalnofen.www.R;
import com.jalnofen.www.mypopupWindow.wheelview.OnWheelChangedListener;
import com.jalnofen.www.mypopupWindow.wheelview.WheelView;

import java.util.Calendar;

/**
 * 年、月、日三个滚轮（布局 pop_edit_date_layout），月份和天数随年月变化。
 * futureVisible 为 false 时最晚只能选到今天。
 */
public abstract class DateWheelPopupWindow extends WheelPopupWindow {
    private static final int MIN_YEAR = 1950;
    private static final int FUTURE_YEARS = 30;

    protected final WheelView wvYear, wvMonth, wvDay;
    private final boolean futureVisible;
    private final Calendar today = Calendar.getInstance();

    DateWheelPopupWindow(Context context, boolean futureVisible) {
        super(context, R.layout.pop_edit_date_layout, R.id.ly_changeDate, R.id.ly_changeDate_child,
                R.id.btn_date_sure, R.id.btn_date_cancel);
        this.futureVisible = futureVisible;
        wvYear = initWheel(R.id.wv_date_year);
        wvMonth = initWheel(R.id.wv_date_month);
        wvDay = initWheel(R.id.wv_date_day);
        int thisYear = today.get(Calendar.YEAR);
        setWheelItems(wvYear, numbers(MIN_YEAR, thisYear + (futureVisible ? FUTURE_YEARS : 0), "年"), 0);
        wvYear.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateMonths();
            }
        });
        wvMonth.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        });
        selectDate(thisYear, today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
    }

    /** 选中某天（month 从 1 起），超出可选范围时取最近的一端 */
    protected void selectDate(int year, int month, int day) {
        wvYear.setCurrentItem(year - MIN_YEAR);
        updateMonths();
        wvMonth.setCurrentItem(month - 1);
        updateDays();
        wvDay.setCurrentItem(day - 1);
    }

    protected int year() {
        return MIN_YEAR + wvYear.getCurrentItem();
    }

    protected int month() {
        return wvMonth.getCurrentItem() + 1;
    }

    protected int day() {
        return wvDay.getCurrentItem() + 1;
    }

    private boolean isThisMonth() {
        return year() == today.get(Calendar.YEAR) && month() == today.get(Calendar.MONTH) + 1;
    }

    /** 月份数变了才换数据，保留原来选中的月 */
    private void updateMonths() {
        int months = !futureVisible && year() == today.get(Calendar.YEAR) ? today.get(Calendar.MONTH) + 1 : 12;
        if (wvMonth.getViewAdapter() == null || wvMonth.getViewAdapter().getItemsCount() != months)
            setWheelItems(wvMonth, numbers(1, months, "月"), wvMonth.getCurrentItem());
        updateDays();
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year(), month() - 1, 1);
        int days = !futureVisible && isThisMonth() ? today.get(Calendar.DAY_OF_MONTH)
                : calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (wvDay.getViewAdapter() == null || wvDay.getViewAdapter().getItemsCount() != days)
            setWheelItems(wvDay, numbers(1, days, "日"), wvDay.getCurrentItem());
    }
}
