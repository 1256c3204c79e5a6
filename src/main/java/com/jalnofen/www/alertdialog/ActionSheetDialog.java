/*
 * Shows a bottom-anchored action sheet that lists string options in a RecyclerView above a cancel
 * view. Each constructor inflates the layout through setDialogContent, intiData fills the list,
 * and showActionSheet shows the dialog and stretches its window across the bottom of the screen.
 */
package com.jalnofen.www.alertdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.jalnofen.www.R;
import com.jalnofen.www.alertdialog.adapter.ActionSheetAdapter;
import com.jalnofen.www.alertdialog.decoration.DividerItemDecoration;

import java.util.List;

public class ActionSheetDialog extends Dialog {

    private RecyclerView recyclerView;
    private ActionSheetAdapter adapter;

    public ActionSheetDialog(@NonNull Context context) {
        super(context);
        setDialogContent();
    }

    public ActionSheetDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setDialogContent();
    }

    protected ActionSheetDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setDialogContent();
    }

    private void setDialogContent() {
        // Touching outside does not close the sheet; the cancel view's listener dismisses it
        // instead, and only while it is showing.
        setCanceledOnTouchOutside(false);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_action_sheet,null);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview_sheetDialog);
        View cancel = (View) contentView.findViewById(R.id.cancel_sheetDialog);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isShowing = isShowing();
                if(isShowing){
                    dismiss();
                }
            }
        });
        setContentView(contentView);
    }

    public void showActionSheet() {
        boolean isShowing = isShowing();
        if(!isShowing){
            show();
        }
        // The window is reshaped on every call, whether or not it was already showing; zero decor
        // padding removes the default inset so the sheet reaches both screen edges.
        Window window = getWindow();
        LayoutParams attributes = window.getAttributes();
        attributes.width = LayoutParams.MATCH_PARENT;
        attributes.height = LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.BOTTOM;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(attributes);
    }

    /**
     * Needs the RecyclerView from setDialogContent, so it works any time after construction; the
     * adapter receives the dialog itself, and each call adds a further DividerItemDecoration to
     * the same list.
     */
    public void intiData(List<String> list) {
        adapter = new ActionSheetAdapter(list, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);

    }
}
