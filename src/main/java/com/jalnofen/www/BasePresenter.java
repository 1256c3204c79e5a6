/*
 * Presenter contract with a paired start and stop, which the activities here call from their
 * lifecycle callbacks.
 */
package com.jalnofen.www;

public interface BasePresenter{

    void subscribe();

    void unSubscribe();
}
