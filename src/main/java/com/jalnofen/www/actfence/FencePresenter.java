/*
 * Fence presenter that keeps its view and creates a fence model on construction; subscribe and
 * unSubscribe do no work.
 */
package com.jalnofen.www.actfence;

public class FencePresenter implements FenceContract.Presenter {

    private FenceContract.View xzView;

    private FenceModel xzModel;

    FencePresenter(FenceContract.View view){
        xzView = view;
        xzModel = new FenceModel();
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }
}
