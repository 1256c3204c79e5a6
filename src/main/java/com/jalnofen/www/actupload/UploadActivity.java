/*
 * Shows the files chosen for upload as a list, lets the user delete rows, and submits the upload
 * records when the user taps submit. The presenter built in onCreate calls back initView and then
 * initRecyclerAdapter, and it is also what the submit and delete actions drive. Rows report
 * through mCallHandler. A message with what 0 carries a finished file's details, which are stored
 * in uploadMap under the row position. A message with what 1 carries a row position that is
 * removed after the user confirms. Both the back key and the back button close the screen only
 * after a confirmation dialog.
 */
package com.jalnofen.www.actupload;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalnofen.www.BaseActivity;
import com.jalnofen.www.R;
import com.jalnofen.www.alertdialog.MyAlertDialog;
import com.jalnofen.www.data.Constant;
import com.jalnofen.www.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadActivity extends BaseActivity implements UploadContract.View {

    private UploadPresenter mPresenter;
    private UploadRecyclerAdapter mAdapter;
    private RecyclerView mRecyclerView;

    public ProgressDialog progressDialog;
    /**
     * Keyed by row position as a string, for example "2". Each value holds size, file, name,
     * thumb, src and extensions. Message 0 fills it, a confirmed delete prunes it, and submit
     * sends it.
     */
    public Map<String, Map> uploadMap = new HashMap<>();
    public List resultList;

    @SuppressLint("HandlerLeak")
    Handler mCallHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: //上传成功回调
                    //将map作为类型变量传递过来
                    Map map = (Map) msg.obj;
                    // Only six entries are copied into a fresh map, so postion never becomes part
                    // of the stored record and serves only as its key.
                    Map sonMap = new HashMap();
                    sonMap.put("size", map.get("size"));
                    // String concatenation stores a string even when the value is not one, and a
                    // missing file becomes "null".
                    sonMap.put("file", "" + map.get("file"));
                    sonMap.put("name", map.get("name"));
                    sonMap.put("thumb", map.get("thumb"));
                    sonMap.put("src", map.get("src"));
                    sonMap.put("extensions", map.get("extensions"));
                    // The message must carry a postion entry; without it toString throws. A later
                    // message for the same position replaces the earlier record.
                    String postion = map.get("postion").toString();
                    uploadMap.put(postion, sonMap);
                    break;
                case 1: //取消上传回调,将数据删除
                    // The sender boxes the position as an Integer, which is unboxed here.
                    final int index = (int) msg.obj;
                    MyAlertDialog myAlertDialog = new MyAlertDialog(UploadActivity.this);
                    myAlertDialog.setTitle("该图片文件将会被删除");
                    myAlertDialog.setDialogCallback(new MyAlertDialog.DialogCallBack() {
                        @Override
                        public void dialogDo() {
                            // Nothing is removed unless the user confirms. The record, the shared
                            // row list and the display are then updated in that order.
                            uploadMap.remove(String.valueOf(index));
                            mPresenter.removeUploadListItem(index);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                    myAlertDialog.show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        // A top padding equal to the status bar height keeps the content below it.
        findViewById(R.id.base_uploadAct).setPadding(0, CommonUtils.getStatusBarHeight(CommonUtils.getContext()), 0, 0);
        findViewById(R.id.base_uploadAct).setBackgroundColor(Color.parseColor(Constant.topBarColor));
        // The presenter's constructor calls initView and then builds the list, so the views and
        // mCallHandler are ready before initRecyclerAdapter runs.
        mPresenter = new UploadPresenter(this, getIntent());
    }

    @Override
    public void initView() {
        resultList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_uploadAct);
        findViewById(R.id.back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialogTips();
            }
        });
        findViewById(R.id.submit_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no finished uploads, submit closes the screen without any network call.
                if (uploadMap.size() > 0) {
                    mPresenter.addFile(uploadMap);
                } else {
                    finishActivityUpload();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        showDeleteDialogTips();
    }

    @Override
    public void setLoading(Boolean isLoading) {
        // One dialog is created on the first loading call and reused after that.
        if (isLoading) {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(this, "", "修改中...", true);
            } else {
                progressDialog.show();
            }
        } else {
            // Dismissal is skipped once the activity is finishing, and also when no dialog was
            // ever shown.
            if (!isFinishing() && progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void initRecyclerAdapter(List<UploadBeen> uploadBeenList) {
        // The adapter gets the presenter's list object itself, so removeUploadListItem followed by
        // notifyDataSetChanged updates the rows on screen.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAdapter = new UploadRecyclerAdapter(uploadBeenList, mCallHandler);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Left empty because the presenter is created and held in onCreate.
     */
    @Override
    public void setPresenter(UploadContract.Presenter presenter) {
    }

    @Override
    public void finishActivityUpload() {
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    /**
     * The activity closes, with a slide animation, only if the user confirms this dialog.
     */
    private void showDeleteDialogTips() {
        MyAlertDialog myAlertDialog = new MyAlertDialog(UploadActivity.this);
        myAlertDialog.setTitle("关闭后上传的文件将会被删除");
        myAlertDialog.setDialogCallback(new MyAlertDialog.DialogCallBack() {
            @Override
            public void dialogDo() {
                finishActivityUpload();
            }
        });
        myAlertDialog.show();
    }
}
