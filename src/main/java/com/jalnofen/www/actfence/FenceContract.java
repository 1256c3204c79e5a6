/*
 * Declares the fence screen's view, presenter and model roles; only the model adds a method of its
 * own, which parses a bundle of arguments.
 */
package com.jalnofen.www.actfence;

import android.os.Bundle;

import com.jalnofen.www.BasePresenter;
import com.jalnofen.www.BaseView;

public interface FenceContract {

     interface View extends BaseView<Presenter>{

     }

     interface Presenter extends BasePresenter{

     }

    interface Model{
        void parsingArguments(Bundle bundle);
    }

}
