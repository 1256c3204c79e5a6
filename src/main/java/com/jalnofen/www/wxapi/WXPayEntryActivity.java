/*
 * Receives WeChat payment results by handing the launching intent to the IWXAPI, first in onCreate
 * and later in onNewIntent, and the API then calls onResp. A pay response becomes an
 * "ACTION_PAY_CALLBACK" broadcast whose "state" extra is a JSON string with payresult success or
 * fail, after which the activity finishes.
 */
package com.jalnofen.www.wxapi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.jalnofen.www.utils.LogUtils;
import com.jalnofen.www.utils.wxpay.WxConstants;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	private IWXAPI api;
	private String url="?mod=openapi&code=MobileApi&act=rsyncpayback";
	private Dialog dialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, WxConstants.APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest callback intent.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtils.e(resp.errStr+";code="+resp.errCode);
        // Responses of any other type send nothing and leave the activity open.
        if(resp.getType()==ConstantsAPI.COMMAND_PAY_BY_WX){
            // Only ERR_OK counts as paid; a cancel or any other error code reports fail.
            if(resp.errCode == BaseResp.ErrCode.ERR_OK){//支付成功
                Intent intent=new Intent()
                        .setAction("ACTION_PAY_CALLBACK")
                        .putExtra("state",
                                "{\"data\": {\"payresult\":\"success\"},\"success\":true, \"errorMassage\":\"\"}");
                sendBroadcast(intent);
                finish();
            }else{
                Intent intent=new Intent()
                        .setAction("ACTION_PAY_CALLBACK")
                        .putExtra("state",
                                "{\"data\":{\"payresult\":\"fail\"},\"success\":false, \"errorMassage\":\"\"}");
                sendBroadcast(intent);
                finish();
            }
        }
	}




}
