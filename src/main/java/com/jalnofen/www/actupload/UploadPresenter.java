/*
 * Connects the activity to the model. The constructor calls view.initView, builds the model from
 * the intent, and then subscribe hands the model's row list to the view's adapter. addFile shows
 * the loading dialog and passes the model an observer. Each result hides the dialog, and true
 * closes the screen. When the screen was opened from cropping, the first row's file is deleted
 * before closing.
 */
package com.jalnofen.www.actupload;

import android.content.Context;
import android.content.Intent;

import com.jalnofen.www.utils.CommonUtils;
import com.jalnofen.www.utils.FileUtil;
import com.jalnofen.www.utils.LogUtils;
import com.jalnofen.www.utils.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.List;
import java.util.Map;

public class UploadPresenter implements UploadContract.Presenter {
    private UploadContract.View xzView;
    private UploadModel xzModel;
    private Context xzAppContext;
    /**
     * The same list object the adapter displays, so the removals made here become visible after
     * notifyDataSetChanged.
     */
    private List<UploadBeen> uploadBeenList;

    public UploadPresenter(UploadContract.View view, Intent intent) {
        this.xzView = view;
        // initView runs before the model is built so that the RecyclerView exists when subscribe
        // calls initRecyclerAdapter.
        xzView.initView();
        this.xzModel = new UploadModel(this, intent);
        this.xzAppContext = CommonUtils.getContext();
        this.subscribe();
    }

    @Override
    public void setRecyclerAdapter() {
        uploadBeenList = xzModel.backUploadBeenList();
        xzView.initRecyclerAdapter(uploadBeenList);
    }

    @Override
    public void removeUploadListItem(int index) {
        // Removes by index, which must be within the list's current size.
        uploadBeenList.remove(index);
    }

    @Override
    public void deleteClipImage() {

    }

    @Override
    public void subscribe() {
        this.setRecyclerAdapter();
    }

    @Override
    public void unSubscribe() {

    }

    /**
     * 提交文件
     */
    @Override
    public void addFile(final Map<String, Map> uploadMap) {
        xzView.setLoading(true);
        Observer<Boolean> upload = new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogUtils.d("AndroidSchedulers");
            }

            @Override
            public void onNext(Boolean result) {
                // The loading dialog is hidden on every result. After false the screen stays open
                // so the user can submit again.
                xzView.setLoading(false);
                if (result) {
                    // For a crop launch, the cropped image is row 0's path. That file is deleted
                    // and its path is then passed to FileUtil.scanFileAsync.
                    if (xzModel.backIsCropActivity()) {
                        String deletePath = xzModel.backUploadBeenList().get(0).getPath();
                        FileUtil.delete(new File(deletePath));
                        FileUtil.scanFileAsync(xzAppContext, deletePath);
                    }
                    xzView.finishActivityUpload();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Hides the loading dialog and shows a generic upload-failed message.
                xzView.setLoading(false);
                ToastUtils.showShort(xzAppContext, "上传失败");
            }

            @Override
            public void onComplete() {

            }
        };
        xzModel.uploadFileToXZ(upload, uploadMap);
    }
}
