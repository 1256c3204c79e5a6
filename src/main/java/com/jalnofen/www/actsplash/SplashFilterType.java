/*
 * Navigation targets for intentTo, plus two progress signals from the manifest query.
 */
package com.jalnofen.www.actsplash;

public enum SplashFilterType {
    INTENT_MAIN,INTENT_ADVERT,INTENT_GUIDE,ON_NEXT_LOADING,GOTO_NEXT_ACTIVITY
}
