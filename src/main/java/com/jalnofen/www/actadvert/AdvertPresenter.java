/*
 * Drives the advert screen. The constructor sets up the view and shows the model's image.
 * subscribe runs a once-per-second countdown that sends the user to the main screen at zero. A tap
 * on the image opens the advert link, or the main screen when there is no link.
 */
package com.jalnofen.www.actadvert;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jalnofen.www.data.XzConfig;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class AdvertPresenter implements AdvertContract.Presenter{
    @Nullable private AdvertContract.View mAdvertView;
    private AdvertContract.Model xzModel;

    Disposable disposable;
    long timerSeconds = 2;

    /**
     * initView runs before loadAdvertImage so the image view exists when the image is loaded into
     * it.
     */
    public AdvertPresenter(AdvertContract.View mAdvertView, Intent intent){
        this.mAdvertView = mAdvertView;
        this.mAdvertView.initView();
        this.xzModel = new AdvertModel(intent);
        this.mAdvertView.loadAdvertImage(xzModel.backAdvertImageUrl());
    }

    @Override
    public void subscribe() {
        // Ticks 0, 1 and 2 arrive after 1, 2 and 3 seconds and show 2s, 1s and 0s. At tick 2 the
        // difference is 0 and intentTo runs. Ticks are delivered on the main thread, so the view
        // calls are made there.
        disposable = Observable.interval(1, TimeUnit.SECONDS)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) throws Exception {
                                        mAdvertView.setTimer(timerSeconds - aLong +"s");
                                        if (timerSeconds - aLong ==0){
                                            mAdvertView.intentTo();  //定时跳转主页
                                        }
                                    }
                                });
    }

    @Override
    public void unSubscribe() {
        disposable.dispose();
    }


    @Override
    public void intentToByAdvertLink() {
        if (!TextUtils.isEmpty(xzModel.backAdvertLink())){
            String linkUrl = xzModel.backAdvertLink(); //后台没有广告链接则直接进入主页
            // For example, a link of "act/1" becomes XzConfig.baseUrl followed by "act/1". Links
            // starting with "https" also pass the check unchanged.
            if (!linkUrl.startsWith("http")) linkUrl = XzConfig.baseUrl +linkUrl;  // 如果不以http开始,则拼接远程服务器的前缀
            mAdvertView.intentToAdvertLinkPage(linkUrl);
        }else{
            mAdvertView.intentTo();
        }
    }
}
