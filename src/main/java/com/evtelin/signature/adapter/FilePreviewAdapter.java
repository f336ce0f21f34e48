/*
 * Shows image previews in recycler rows, loaded by Glide from a list of URIs. setData swaps the
 * URI list and refreshes every row. Each bind starts a Glide load into that row's ImageView,
 * center-cropped to fill it.
 */
package com.evtelin.signature.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evtelin.signature.R;

import java.util.List;

public class FilePreviewAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<Uri> filePaths;
    private LayoutInflater inflater;

    public FilePreviewAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_pre_file, parent, false);
        return new PreFileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // PreFileViewHolder is the only holder created here, so this check always matches.
        if (holder instanceof PreFileViewHolder) {
            PreFileViewHolder preHolder = (PreFileViewHolder) holder;

            Uri filePath = filePaths.get(position);

            // Loading into a recycled ImageView replaces the request it held before, so fast
            // scrolling does not leave a stale image in the row.
            Glide.with(mContext).load(filePath).centerCrop().into(preHolder.ivPreview);
        }
    }

    @Override
    public int getItemCount() {
        return filePaths == null ? 0 : filePaths.size();
    }

    public void setData(List<Uri> data) {
        filePaths = data;
        notifyDataSetChanged();
    }

    private static class PreFileViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivPreview;

        public PreFileViewHolder(View itemView) {
            super(itemView);
            ivPreview = itemView.findViewById(R.id.iv_preview);
        }
    }
}
