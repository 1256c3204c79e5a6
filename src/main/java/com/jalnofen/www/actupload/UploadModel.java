/*
 * Turns the launching Intent's extras into rows, and on submit posts one JSON record per finished
 * file to the server's /upload/index endpoint. The requests run one after another on an io thread.
 * Each successful response writes fileId, src, file and thumb back into that file's map, and the
 * map is added to resultList. When every entry has succeeded, resultList is passed as JSON to
 * XzConfig.myJsCallBack, and true reaches the presenter's observer on the main thread. Failed
 * entries emit false. The bundle is kept so that type, watermark, appId and userId can be read
 * again at upload time.
 */
package com.jalnofen.www.actupload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalnofen.www.api.XzRetrofitClient;
import com.jalnofen.www.data.Constant;
import com.jalnofen.www.data.XzAccessToken;
import com.jalnofen.www.data.XzConfig;
import com.jalnofen.www.utils.CommonUtils;
import com.jalnofen.www.utils.LogUtils;
import com.jalnofen.www.utils.SharedPreferencesUtil;
import com.jalnofen.www.utils.ToastUtils;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class UploadModel implements UploadContract.Model {

    private UploadPresenter xzPresenter;
    private Context xzAppContext;
    private List<UploadBeen> uploadBeenList;
    /**
     * Reset on every upload and filled with the updated maps of successful entries only.
     */
    public List resultList;

    private Bundle bundle;

    UploadModel(UploadPresenter xzPresenter, Intent intent) {
        this.xzPresenter = xzPresenter;
        this.xzAppContext = CommonUtils.getContext();
        // parsingIntentData needs a string array under Constant.XZ_BUNDLE_IMAGE; if it is absent,
        // the for-each throws on null.
        bundle = intent.getExtras();
        parsingIntentData();
    }

    @Override
    public void parsingIntentData() {
        String mediaType = bundle.getString("mediaType");
        boolean iscompress = bundle.getBoolean("iscompress", false);
        String count = bundle.getString("count");
        String[] photos = bundle.getStringArray(Constant.XZ_BUNDLE_IMAGE);
        uploadBeenList = new ArrayList<>();
        for (String uri : photos) {
            // The name drops the directory and the last extension, so "/sdcard/a.b.jpg" becomes
            // "a.b". A path without a slash keeps the whole string, because lastIndexOf returns -1
            // and substring(0) is used.
            String name = uri.substring(uri.lastIndexOf("/") + 1);
            if (name.contains(".")) {
                name = name.substring(0, name.lastIndexOf("."));
            }
            UploadBeen uploadBeen = new UploadBeen(name, uri, iscompress, 0, mediaType, count);
            uploadBeenList.add(uploadBeen);
        }
    }

    @Override
    public String backUserId() {
        return bundle.getString("userId");
    }

    @Override
    public List<UploadBeen> backUploadBeenList() {
        return uploadBeenList;
    }

    @Override
    public Bundle backUploadBeenBundle() {
        return this.bundle;
    }


    @Override
    public Boolean backIsCropActivity() {
        // Bundle.getBoolean returns false when the key is missing.
        return bundle.getBoolean("IsCropActivity");
    }


    @Override
    public void uploadFileToXZ(Observer<Boolean> upload, final Map<String, Map> uploadMap) {
        // Cleared before each upload so that results from an earlier submit are not sent again.
        resultList = new ArrayList<>();
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // Counts only responses whose code is "0".
                int successCount = 0;
                // Requests are sent in the map's key-set order, which is not necessarily the row
                // order.
                for (String key : uploadMap.keySet()) {
                    Map value = uploadMap.get(key);
                    JSONObject dataJson = new JSONObject();
                    try {
                        dataJson.put("type", bundle.getString("type"));
                        dataJson.put("size", value.get("size"));
                        // The value stored under "file" from the upload message is sent as the
                        // record's key.
                        dataJson.put("key", value.get("file"));
                        dataJson.put("name", "" + value.get("name"));
                        dataJson.put("watermark", bundle.getString("watermark"));
                        dataJson.put("appId", bundle.getString("appId"));
                        dataJson.put("folderId", "");
                        // A stored login uid takes precedence over the userId extra, both here and
                        // in the request parameters.
                        if (SharedPreferencesUtil.getString(xzAppContext, Constant.LOGIN_WEBSITE_UID) == null) {
                            dataJson.put("userid", bundle.getString("userId"));
                        } else {
                            dataJson.put("userid", SharedPreferencesUtil.getString(xzAppContext, Constant.LOGIN_WEBSITE_UID));
                        }

                        Map<String, String> mParams = new HashMap<>();
                        if (SharedPreferencesUtil.getString(xzAppContext, Constant.LOGIN_WEBSITE_UID) == null) {
                            mParams.put("userid", backUserId());
                        } else {
                            mParams.put("userid", SharedPreferencesUtil.getString(xzAppContext, Constant.LOGIN_WEBSITE_UID));
                        }
                        mParams.put("userToken", "");
                        mParams.put("data", dataJson.toString());
                        if (!XzAccessToken.getInstance().zsTokenIsExpire()) {
                            XzAccessToken.getInstance().zsRequestAccessToken();
                        }
                        Map<String, String> mHeaders = new HashMap<>();
                        mHeaders.put("AUTHORIZATION", XzAccessToken.getInstance().zsReturnAccessToken());
                        mHeaders.put("from", Constant.deviceType);

                        LogUtils.e("mParams: " + mParams.toString());
                        // execute() blocks until the response arrives, which is why the whole loop
                        // runs inside subscribe on the io scheduler.
                        Response<ResponseBody> response = XzRetrofitClient.zsGetRequestClient().generalRequestUrl("http://" + XzConfig.HOST + "/upload/index", mHeaders, mParams).execute();
                        if (response.isSuccessful()) {
                            // ResponseBody.string() reads the whole body and closes it.
                            String jsonBean = response.body().string();
                            LogUtils.e("response: " + response);
                            try {
                                //解析Json数据,拿到的数据在一个Map中，
                                JSONObject data = new JSONObject(jsonBean);
                                // Only code "0" counts as success. The stored map then holds both
                                // the fields from the upload message and the server's four fields.
                                if (data.getString("code").equals("0")) {
                                    value.put("fileId", data.getJSONObject("data").getString("fileId"));
                                    value.put("src", data.getJSONObject("data").getString("src"));
                                    value.put("file", data.getJSONObject("data").getString("file"));
                                    value.put("thumb", data.getJSONObject("data").getString("thumb"));
                                    resultList.add(value);
                                    successCount++;
                                } else {
                                    // A rejected record emits false and shows the server's
                                    // errorMessage, and the loop goes on to the next entry.
                                    emitter.onNext(false);
                                    ToastUtils.showShort(xzAppContext, "" + data.getString("errorMessage"));
                                }
                                // Checked after each response. With 3 entries that all succeed,
                                // successCount reaches 3 on the third response and true is emitted
                                // once. If any entry fails, the count never reaches the size, so
                                // true is never emitted.
                                if (successCount == uploadMap.size()) {
                                    LogUtils.e("new Gson().toJson(resultList)):  " + new Gson().toJson(resultList));
                                    XzConfig.myJsCallBack(new Gson().toJson(resultList));
                                    emitter.onNext(true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                emitter.onNext(false);
                            }
                        } else {
                            // The error body is closed to release the connection before false is
                            // emitted.
                            response.errorBody().close();
                            emitter.onNext(false);
                        }
                    } catch (JSONException e) {
                        // A JSONException while building the request is only printed.
                        e.printStackTrace();
                    }

                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(upload);
    }

}
