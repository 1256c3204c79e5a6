/*
 * Declares the three roles of the upload screen: the View that the activity implements, the
 * Presenter that drives it, and the Model that reads the launch extras and posts the upload
 * records. The presenter passes the model's results on to the view.
 */
package com.jalnofen.www.actupload;

import android.os.Bundle;

import com.jalnofen.www.BasePresenter;
import com.jalnofen.www.BaseView;

import io.reactivex.Observer;

import java.util.List;
import java.util.Map;

public interface UploadContract {
    interface View extends BaseView<Presenter> {
        void initView();

        void setLoading(Boolean result);

        void initRecyclerAdapter(List<UploadBeen> uploadBeenList);

        void finishActivityUpload();
    }

    interface Presenter extends BasePresenter {
        void setRecyclerAdapter();

        void removeUploadListItem(int index);

        void addFile(Map<String, Map> uploadMap);

        void deleteClipImage();
    }

    interface Model {
        void parsingIntentData();

        List<UploadBeen> backUploadBeenList();

        Bundle backUploadBeenBundle();

        Boolean backIsCropActivity();

        String backUserId();

        /**
         * The observer gets false for each failed record and true once every record in uploadMap
         * has succeeded.
         */
        void uploadFileToXZ(Observer<Boolean> upload, Map<String, Map> uploadMap);
    }
}
