/*
 * Handles WeChat callbacks entirely through Umeng's WXCallbackActivity, adding nothing of its own.
 */
package com.jalnofen.www.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
