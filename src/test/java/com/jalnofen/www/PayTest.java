/*
 * Tests the pay actions the page script sends, against the local backend server from
 * BackendCallsTest and with no Alipay or WeChat app present. pay gets its pay data from the
 * backend, while aliPay and weixinPay carry it in their message. Answers are read with
 * BackendCallsTest.answerTo and toasts through ShadowToast. The WeChat result is sent through the
 * SDK's MMessageActV2 channel into WXPayEntryActivity, and its answer must reach the callback of
 * the weixinPay that started it. Each test starts the backend and a fresh main screen.
 */
package com.jalnofen.www;

import android.content.Intent;
import android.os.Bundle;

import com.jalnofen.www.data.Constant;
import com.jalnofen.www.utils.wxpay.WxConstants;
import com.jalnofen.www.wxapi.WXPayEntryActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static com.jalnofen.www.BackendCallsTest.answerTo;
import static com.jalnofen.www.BackendCallsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pay through Alipay and WeChat, and WeChat's pay result handed back to the page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class PayTest {
    /**
     * String.format fills %s with the paytype, here "alipay" or "weixin".
     */
    private static final String ORDER = "{\"reamount\":\"12.50\",\"resources\":\"shop\",\"paytype\":\"%s\","
            + "\"orderNum\":\"A100\",\"type\":\"shop\",\"typeUrl\":\"pay.index\"}";
    /**
     * The object weixinPay sends as its data, in the field names the app reads.
     */
    private static final String WX_PAY_DATA = "{\"partnerid\":\"1000000001\",\"prepayid\":\"wx1\",\"noncestr\":\"n1\","
            + "\"package\":\"Sign=WXPay\",\"sign\":\"S1\",\"timestamp\":\"1700000000\"}";
    /**
     * Toast texts compared exactly, so any change to the app's wording breaks these tests.
     */
    private static final String UNPAID_MEMO = "支付宝不可用，订单未支付";
    private static final String NO_WECHAT = "无法完成支付，请检查微信是否安装或升级至5.0以上！";

    private HttpServer backend;
    private PageHarness page;

    @Before
    public void startBackend() throws IOException {
        backend = BackendCallsTest.startBackendStandIn();
        page = PageHarness.main();
    }

    @After
    public void stopBackend() {
        // Stopped after every test, even one that fails, so the next test can start its own
        // backend.
        BackendCallsTest.stopBackendStandIn(backend);
    }

    @Test
    public void payFetchesPayDataThenAlipayAnswersUnpaidAndMissingWechatToasts() throws JSONException {
        // The callback id from send() ties the answer to this pay call; without Alipay the
        // callback is answered with payresult fail and the toast shows.
        JSONObject answer = answerTo(page, page.send("pay", String.format(ORDER, "alipay")));
        assertEquals("fail", answer.getJSONObject("data").getString("payresult"));
        assertEquals(UNPAID_MEMO, ShadowToast.getTextOfLatestToast());

        page.send("pay", String.format(ORDER, "weixin"));
        // The toast is not up when send() returns, because pay first fetches its data from the
        // backend, so waitFor polls until it appears.
        waitFor(() -> NO_WECHAT.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aliPayAndWeixinPayTakeThePayDataFromThePage() throws JSONException {
        JSONObject answer = answerTo(page, page.send("aliPay", "\"app_id=standin&biz_content=x&sign=s\""));
        assertEquals("fail", answer.getJSONObject("data").getString("payresult"));
        assertEquals(UNPAID_MEMO, ShadowToast.getTextOfLatestToast());

        page.send("weixinPay", WX_PAY_DATA);
        // weixinPay carries its data in the message, so the toast is already up when send()
        // returns.
        assertEquals(NO_WECHAT, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatPayResultReachesThePageThroughMainsReceiver() throws JSONException {
        // Each weixinPay keeps its own callback id, so the answer from each errCode is checked
        // against the call that caused it.
        String paid = page.send("weixinPay", WX_PAY_DATA);
        WXPayEntryActivity entry = wechatAnswersPay(0);
        assertTrue(entry.isFinishing());
        assertEquals("success", answerTo(page, paid).getJSONObject("data").getString("payresult"));

        String refused = page.send("weixinPay", WX_PAY_DATA);
        assertTrue(wechatAnswersPay(-2).isFinishing());
        JSONObject answer = answerTo(page, refused);
        assertEquals("fail", answer.getJSONObject("data").getString("payresult"));
        // An errCode other than 0 also sets success to false in the answer, not only payresult.
        assertEquals(false, answer.getBoolean("success"));
    }

    /** WeChat's answer to a pay request, sent through the SDK's own channel to the app's entry activity. */
    private WXPayEntryActivity wechatAnswersPay(int errCode) {
        // The response is written into a bundle the same way the SDK writes it. The token key
        // marks the bundle as a message, and the target names this app's package and entry
        // activity.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = "wx1";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = Constant.commonPackageName;
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=" + WxConstants.APP_ID;
        args.bundle = bundle;
        // Asserted so that a failed send fails here rather than as a null intent below; the
        // channel starts the activity from the application, where Robolectric records the intent.
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Robolectric does not run the started activity itself, so it is built from the recorded
        // intent.
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
    }
}
