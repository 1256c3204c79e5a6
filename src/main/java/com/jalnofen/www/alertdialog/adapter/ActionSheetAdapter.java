/*
 * Binds each option string to a row of an action-sheet dialog. Tapping a row reports that row's
 * index to the page through XzConfig.myJsCallBack and closes the dialog passed in. The list and
 * dialog are held by reference, not copied.
 */
package com.jalnofen.www.alertdialog.adapter;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnofen.www.R;
import com.jalnofen.www.data.XzConfig;

import java.util.List;

/**
 * ActionSheet 的选项行。点击后把序号回给页面：{"data":{"tapIndex":i},"success":true,...}，并关闭弹框。
 */
public class ActionSheetAdapter extends RecyclerView.Adapter<ActionSheetAdapter.Holder> {

    private final List<String> list;
    private final Dialog dialog;

    public ActionSheetAdapter(List<String> list, Dialog dialog) {
        this.list = list;
        this.dialog = dialog;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_action_sheet, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.text.setText(list.get(position));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time rather than captured at bind, because bound
            // positions go stale when items move. It is -1 (NO_POSITION) if the row is no longer
            // attached.
            int index = holder.getAdapterPosition();
            // Sent to the page's most recent bridge callback; tapping the third row, for example,
            // sends tapIndex 2.
            XzConfig.myJsCallBack("{\"data\":{\"tapIndex\":" + index + "},\"success\":true, \"errorMassage\":\"\"}");
            // The check skips dismiss when the dialog has already been closed.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.text_itemSheet);
        }
    }
}
