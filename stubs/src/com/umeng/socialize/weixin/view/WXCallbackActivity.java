// Stand-in for Umeng's WeChat callback screen (com.umeng.socialize.weixin.view.WXCallbackActivity): the SDK routes
// WeChat's answer to a share/sign-in listener; this stand-in never sends a request to WeChat, so there is nothing
// to route and the screen closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
