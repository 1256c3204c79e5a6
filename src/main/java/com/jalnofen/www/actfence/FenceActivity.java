/*
 * Shows the text passed in the Intent under Constant.fenceData, pretty-printed when it parses as a
 * JSON object or array. The layout is padded below the status bar and the top bar takes the shared
 * top-bar colour. The presenter is created in onCreate, subscribed in onResume and unsubscribed in
 * onPause.
 */
package com.jalnofen.www.actfence;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnofen.www.BaseActivity;
import com.jalnofen.www.R;
import com.jalnofen.www.data.Constant;
import com.jalnofen.www.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电子围栏页：显示页面通过 setFence 传来的围栏数据（Constant.fenceData）
 */
public class FenceActivity extends BaseActivity implements FenceContract.View {

    private FenceContract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fence);
        setPresenter(new FencePresenter(this));

        LinearLayout baseLay = (LinearLayout) findViewById(R.id.baseLay_fenceAct);
        // The top padding equals the status bar height, so the top bar is not drawn beneath it.
        baseLay.setPadding(0, CommonUtils.getStatusBarHeight(CommonUtils.getContext()), 0, 0);
        // Constant.topBarColor must be a string Color.parseColor accepts, such as "#FFFFFF"; any
        // other value makes this line throw.
        findViewById(R.id.topBar_fenceAct).setBackgroundColor(Color.parseColor(Constant.topBarColor));
        findViewById(R.id.back_fenceAct).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.content_fenceAct)).setText(formatFence(getIntent().getStringExtra(Constant.fenceData)));
    }

    /** JSON 数据缩进显示，其他原样显示 */
    private String formatFence(String data) {
        if (data == null) {
            return "";
        }
        String text = data.trim();
        try {
            // Only the first non-blank character picks the parser. For example, " {"a":1}" becomes
            // an object printed with two-space indents, while "abc" matches neither branch.
            if (text.startsWith("{")) {
                return new JSONObject(text).toString(2);
            } else if (text.startsWith("[")) {
                return new JSONArray(text).toString(2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Non-JSON text or a parse failure returns the untrimmed original, surrounding whitespace
        // included.
        return data;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.subscribe();
    }

    @Override
    protected void onPause() {
        mPresenter.unSubscribe();
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_keepstate, R.anim.push_right_out);
    }

    @Override
    public void setPresenter(FenceContract.Presenter presenter) {
        mPresenter = presenter;
    }
}
