/*
 * Holds one custom permission name as a constant that code can reference.
 */
package com.jalnofen.www;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.jalnofen.www.permission.MIPUSH_RECEIVE";
    }
}
