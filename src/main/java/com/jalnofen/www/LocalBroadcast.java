/*
 * Receiver that forwards the "state" extra of an ACTION_PAY_CALLBACK intent to
 * XzConfig.myJsCallBack. It ignores other actions.
 */
package com.jalnofen.www;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnofen.www.data.XzConfig;

public class LocalBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("ACTION_PAY_CALLBACK")){
            XzConfig.myJsCallBack(intent.getStringExtra("state"));
        }
    }
}
