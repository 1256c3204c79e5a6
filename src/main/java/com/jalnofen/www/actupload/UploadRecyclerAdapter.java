/*
 * Shows one row per UploadBeen, with its name, percent, progress bar and a thumbnail that Glide
 * loads from the local path. The first time a bean is bound, an UploadTask is started for it with
 * that row's views and the activity's handler, and the bean is flagged so that rebinding does not
 * start the task again. What the cancel label does depends on its text. When it reads 删除, it sends
 * what 1 with the row position for a confirmed delete. Otherwise, on a row whose task was just
 * started, it cancels that task.
 */
package com.jalnofen.www.actupload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnofen.www.R;
import com.zhihu.matisse.GlideApp;

import java.util.List;

public class UploadRecyclerAdapter extends RecyclerView.Adapter<UploadRecyclerAdapter.ViewHolder> {

    private List<UploadBeen> uploadBeenList;
    /**
     * Taken from the parent in onCreateViewHolder and used later by Glide in onBindViewHolder.
     */
    private Context adapterContext;

    private Handler mCallHandler;

    UploadRecyclerAdapter(List<UploadBeen> uploadBeenList, Handler callHandler) {
        this.uploadBeenList = uploadBeenList;
        this.mCallHandler = callHandler;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        adapterContext = parent.getContext();
        View imgView = LayoutInflater.from(adapterContext).inflate(R.layout.item_upload, parent, false);
        return new ViewHolder(imgView);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final UploadBeen uploadBeen = uploadBeenList.get(position);
        holder.nameTv.setText(uploadBeen.getName());
        holder.percentTv.setText(uploadBeen.getProgress() + "%");
        // A progress of 100 still shows as "100%" in the text, but it is not applied to the bar.
        if (uploadBeen.getProgress() != 100) {
            holder.progressbar.setProgress(uploadBeen.getProgress());
        }
        // 为图片控件holder.image指定图片的显示
        GlideApp.with(adapterContext)
                .asBitmap()
                .load("file://" + uploadBeen.getPath())
                .into(holder.image);
        //判断是否已经上传过了,如果没有就要开始上传图片了
        if (!uploadBeen.getUpload()) {
            // The task is given the bean, the row position, the bar, the cancel and percent texts,
            // and the handler through which the activity receives messages.
            final UploadTask uploadTask = new UploadTask(uploadBeen, position, holder.progressbar, holder.cancelTv, holder.percentTv, mCallHandler);
            uploadTask.execute();
            // The flag is set right after the start, so every later bind of this bean takes the
            // else branch and starts no second task.
            uploadBeen.setUpload(true);
            holder.cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.cancelTv.getText().equals("删除")) {
                        Message message = Message.obtain();
                        message.what = 1;
                        // The bound position is boxed as an Integer, which the activity unboxes
                        // back to an int index.
                        message.obj = position;
                        mCallHandler.sendMessage(message);
                    } else {
                        uploadTask.setIsCancelled(true);
                    }
                }
            });
        } else {
            // On a rebind only the delete action is wired, so a tap on any label other than 删除
            // does nothing.
            holder.cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.cancelTv.getText().equals("删除")) {
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = position;
                        mCallHandler.sendMessage(message);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return uploadBeenList != null ? uploadBeenList.size() : 0;
    }

    // 重写的自定义的ViewHolder
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv;
        TextView percentTv;
        TextView cancelTv;
        ImageView image;
        ProgressBar progressbar;

        ViewHolder(View viewItem) {
            super(viewItem);
            nameTv = (TextView) viewItem.findViewById(R.id.item_upload_name);
            cancelTv = (TextView) viewItem.findViewById(R.id.item_upload_cancle);
            percentTv = (TextView) viewItem.findViewById(R.id.item_upload_percent);
            image = (ImageView) viewItem.findViewById(R.id.item_upload_img);
            progressbar = (ProgressBar) viewItem.findViewById(R.id.item_upload_progress);
        }
    }
}
