/*
 * Single-method callback interface; implementers supply the action run by onGrantHandle.
 */
package com.jalnofen.www;

public interface PermissionGrantListener {
    void onGrantHandle();
}
