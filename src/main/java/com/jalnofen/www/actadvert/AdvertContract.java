/*
 * Groups the advert screen's three roles. The View shows the image and countdown and navigates,
 * the Presenter drives it, and the Model supplies the image URL and link.
 */
package com.jalnofen.www.actadvert;

import com.jalnofen.www.BasePresenter;
import com.jalnofen.www.BaseView;

public interface AdvertContract {

    interface View extends BaseView<Presenter> {

        void initView();

        void intentTo();

        void intentToAdvertLinkPage(String url);

        void setTimer(String time);

        void loadAdvertImage(String imageUrl);
    }

    interface Presenter extends BasePresenter {

        void intentToByAdvertLink();

    }


    interface Model {

        String backAdvertImageUrl();

        String backAdvertLink();

    }
}
