/*
 * Lists two page action kinds as plain constants, with no data or behavior.
 */
package com.jalnofen.www.actpage;

public enum PageFilterType{

        PAGE_ADD_FRAG_SIDE,
        PAGE_BUNGLE,

}
