/*
 * Runs the blocking Alipay PayTask call on an RxJava io thread and delivers the raw result string
 * to the supplied Observer on the main thread.
 */
package com.jalnofen.www.utils.aply;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 支付宝支付：在 io 线程调起 PayTask，结果字符串回到主线程交给 observer
 */
public class PayUtil {

    private final Activity activity;
    private final Observer<String> observer;

    public PayUtil(Activity activity, Observer<String> observer) {
        this.activity = activity;
        this.observer = observer;
    }

    /** orderInfo 为服务端签好的订单串 */
    public void pay(final String orderInfo) {
        // true asks PayTask to show its loading indicator. Each call makes a new subscription, so
        // repeated calls start separate payments with the same Observer.
        Observable.fromCallable(() -> new PayTask(activity).pay(orderInfo, true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
