/*
 * Uploads one picked media file to Qiniu storage and reports its progress and result back to the
 * screen. Running the task asks XzAccessToken for an upload token, and the observer's onNext then
 * calls UploadFile. UploadFile may compress an image into a temp file, builds a timestamp-based
 * storage key and hands the file to the Qiniu UploadManager. Progress callbacks go through
 * mHandler, which updates the row's bar, percent label and cancel label, while a successful
 * completion sends a map describing the stored file to the caller's handler. The upload library
 * polls IsCancelled through its cancellation signal, so setIsCancelled(true) asks it to stop.
 */
package com.jalnofen.www.actupload;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnofen.www.data.XzAccessToken;
import com.jalnofen.www.data.XzConfig;
import com.jalnofen.www.utils.CommonUtils;
import com.jalnofen.www.utils.CompressImageUtil;
import com.jalnofen.www.utils.LogUtils;
import com.jalnofen.www.utils.ToastUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class UploadTask extends AsyncTask<Void, Integer, String> {

    private ProgressBar progress;
    private UploadBeen uploadBeen;
    private TextView cancel;
    @SuppressLint("StaticFieldLeak")
    private TextView percent;
    /**
     * Caller's handler; after a successful upload it receives one message with what 0 and a Map of
     * the stored file's details.
     */
    private Handler mCallHandler;
    /**
     * Row index of the file in the caller's list; it names the compressed temp file and is sent
     * back under the "postion" key.
     */
    private int position;
    /**
     * Written through setIsCancelled and read by the upload library's cancellation check; volatile
     * makes a write from one thread visible to a reader on another.
     */
    volatile boolean IsCancelled = false;
    /**
     * Highest percent shown so far; a report below it is ignored, so the bar never moves
     * backwards.
     */
    int num = 0;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        @SuppressLint("SetTextI18n")
        public void handleMessage(Message msg) {
            LogUtils.d("UploadFile msg.arg1: " +msg.arg1);
            if(msg.arg1 > num){
                num = msg.arg1;
                progress.setProgress(num);
                percent.setText(num + "%");
            }
            // At 100 the item is marked done, the cancel view gets its new label and the bar is
            // reset to 0; since num stays at 100, this block runs again for any later message.
            if(num == 100){
                uploadBeen.setProgress(100);
                cancel.setText("删除");
                progress.setProgress(0);
            }

        }

    };

    public boolean IsCancelled() {
        return IsCancelled;
    }

    public void setIsCancelled(boolean b) {
        IsCancelled = b;
    }

    /**
     * Package-private; the views belong to one list row and are changed only through mHandler.
     */
    UploadTask(UploadBeen uploadBeen, int pos, ProgressBar progress, TextView cancel, TextView percent, Handler handler) {

        this.uploadBeen = uploadBeen;
        this.progress = progress;
        this.cancel = cancel;
        this.percent = percent;
        this.mCallHandler = handler;
        this.position = pos;
    }

    /**
     * The upload starts here: onNext runs UploadFile with the token, an IOException from it is
     * only printed, and a token error shows the failure toast.
     */
    private void getUploadToken(){
        XzAccessToken.getUploadToken(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String token) {
                try {
                    UploadFile(token);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex) {
                ToastUtils.showShort(CommonUtils.getContext(), "上传失败");
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void UploadFile(final String token) throws IOException {
        String img = uploadBeen.getPath();
        final File file = new File(img);

        ByteArrayInputStream bais;
        FileOutputStream fos;

        // Only compressed entries are rewritten: an image becomes the temp file, a video keeps its
        // original path and any other type loses its path; uncompressed entries upload the
        // original file.
        if (uploadBeen.isCompress()) {
            if (uploadBeen.getMediaType().equals("img")) {
                // Compressed images are written to a temporary file of their row before upload
                img = Environment.getExternalStorageDirectory() + "/tempimg" + position + ".jpg";
                if (file.exists()) {
                    // The compressed bytes are copied to the temp file in 1024-byte chunks; the
                    // finally closes the output stream even if a write fails.
                    byte[] datas = CompressImageUtil.getimage(uploadBeen.getPath());
                    bais = new ByteArrayInputStream(datas);
                    try {
                        fos = new FileOutputStream(img);
                        byte[] buf = new byte[1024];
                        int len;
                        try {
                            while ((len = bais.read(buf)) > 0) {
                                fos.write(buf, 0, len);
                            }
                            fos.flush();
                        } finally {
                            fos.close();
                        }
                        bais.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } else if (!uploadBeen.getMediaType().equals("video")) {
                img = null;
            }
        }

        String key;
        Random ra = new Random();
        // nextInt(11111) yields 0 to 11110, so number lies between 99999 and 111109 and serves as
        // a random suffix after the millisecond timestamp in the key.
        int number = ra.nextInt(11111) + 99999;
        // The extension is the piece after the last dot of the original name, e.g. "a.photo.jpg"
        // gives "jpg"; a name without a dot has none.
        final String extension = file.getName().contains(".")
                ? file.getName().substring(file.getName().lastIndexOf(".") + 1) : "";
        // Example: the millisecond clock, then a number such as 100234, then ".jpg" for a
        // "photo.jpg" original; the extension comes from the original name even when the temp .jpg
        // file is sent.
        key = String.valueOf(System.currentTimeMillis()) + number + (extension.isEmpty() ? "" : "." + extension);
        try {
            // The file actually sent, either the temp file or the original. "size" reports its length,
            // not the original's. Without a path (a compressed type that is neither image nor video)
            // this throws into the catch below.
            final File up = new File(img);

            // The progress handler flags the item as uploading and turns the library's 0-to-1
            // fraction into a whole percent, e.g. 0.457 becomes 45, which it posts to mHandler;
            // the cancellation signal only reads IsCancelled.
            UploadOptions uploadOptions = new UploadOptions(null, null, false,
                    new UpProgressHandler() {
                        @Override
                        public void progress(String key, double percent) {
                            uploadBeen.setUpload(true);
                            Message msg = mHandler.obtainMessage();
                            msg.arg1 = (int) (percent*100);
                            mHandler.sendMessage(msg);
                        }
                    }, new UpCancellationSignal() {
                @Override
                public boolean isCancelled() {
                    return IsCancelled();
                }
            });
            UploadManager uploadManager = new UploadManager();
            final String finalKey = key;
            // The local path in img is what gets uploaded, stored under finalKey and authorized by
            // the fetched token.
            uploadManager.put(img, finalKey, token,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject res) {
                            LogUtils.d("UploadFile complete key = " + key);
                            // On a failed response only a toast appears; mCallHandler gets no
                            // message in that case.
                            if (!info.isOK()) {
                                ToastUtils.showShort(CommonUtils.getContext(), "上传失败");
                                return;
                            }
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("name", file.getName());
                            map.put("file", finalKey);
                            map.put("extensions", extension);
                            map.put("size", up.length());
                            // The public URL joins XzConfig.xzQiNiuUrl with the key the library
                            // reports back, while "file" keeps the locally built key.
                            map.put("src", XzConfig.xzQiNiuUrl + key);
                            map.put("thumb", "");
                            map.put("postion", position);

                            Message success = Message.obtain();
                            success.what = 0;
                            success.obj = map;
                            mCallHandler.sendMessage(success);

                        }
                    },uploadOptions
            );
        }catch (Exception e){
            // Failures thrown while setting up or starting the upload end here. Failures reported
            // later through the completion handler are told by its check of info.
            ToastUtils.showShort(CommonUtils.getContext(), "上传失败");
        }

    }

    /**
     * Only starts the token request and always returns null, so read the upload's outcome from
     * mCallHandler, not from the task result.
     */
    @Override
    protected String doInBackground(Void... params) {

        getUploadToken();
        return null;
    }
}
