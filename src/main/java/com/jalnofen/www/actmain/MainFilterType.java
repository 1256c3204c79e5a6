/*
 * Lists two main-screen filter constants, MAIN_ADD_FRAG_SIDE and MAIN_BUNGLE.
 */
package com.jalnofen.www.actmain;

public enum  MainFilterType {
    MAIN_ADD_FRAG_SIDE,
    MAIN_BUNGLE,
}
