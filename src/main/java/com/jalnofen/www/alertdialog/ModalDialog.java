/*
 * Shows a centered confirm dialog with a message, a cancel view and a confirm view. The
 * constructors build the content once, and showModalDialog stores the listener, shows the dialog
 * if hidden and widens its window. The confirm view calls the listener without dismissing, so
 * closing after confirm is left to the listener.
 */
package com.jalnofen.www.alertdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalnofen.www.R;

public class ModalDialog extends Dialog {

    /**
     * Assigned only by showModalDialog, so that method has to run before the confirm view can
     * reach a listener.
     */
    private OnModalDialogListener listener;
    private TextView tvContent;
    private TextView tvConfirm;

    public ModalDialog(@NonNull Context context) {
        super(context);
        setDialogContent();
    }

    public ModalDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setDialogContent();
    }

    protected ModalDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setDialogContent();
    }

    private void setDialogContent() {
        setCanceledOnTouchOutside(false);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_modal, null);
        // setContentView has to come before the dialog's own findViewById calls below, which
        // search the content just set.
        setContentView(contentView);
        tvContent = (TextView) contentView.findViewById(R.id.text_modalDialog);
        tvConfirm = (TextView) contentView.findViewById(R.id.submit_modalDialog);
        findViewById(R.id.cancel_modalDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.submit_modalDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.handlerSubmitEvent();
            }
        });
    }

    public void showModalDialog(OnModalDialogListener listener) {
        this.listener = listener;
        boolean isShowing = isShowing();
        if (!isShowing) {
            //当前Dialog没有显示
            show();
        }
        //改变默认样式
        windowFullWidth();
    }

    /**
     * Both setters use views found in setDialogContent, so they work from construction onward,
     * before or after showing.
     */
    public void setTvContent(String text) {
        tvContent.setText(text);
    }

    public void setTvConfirm(String text) {
        tvConfirm.setText(text);
    }

    /**
     * Public, so callers can apply the layout again; the 50-pixel side padding on the decor view
     * keeps the full-width window off the screen edges.
     */
    public void windowFullWidth(){
        Window window = getWindow();//获得窗口
        WindowManager.LayoutParams wl = window.getAttributes();//获得对话框属性
        wl.gravity = Gravity.CENTER;  //设置重力
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

        //边框和dialog之间的间距
        getWindow().getDecorView().setPadding(50, 0, 50, 0);
        window.setAttributes(wl);
    }

    public interface OnModalDialogListener {
        void handlerSubmitEvent();
    }
}
