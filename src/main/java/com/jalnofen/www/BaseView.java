/*
 * Generic view contract whose one method hands the view a presenter of type T.
 */
package com.jalnofen.www;

public interface BaseView<T> {

    void setPresenter(T presenter);
}
