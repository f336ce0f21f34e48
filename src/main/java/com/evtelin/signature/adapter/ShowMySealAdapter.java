/*
 * Shows seal images in a list for choosing one, loading each path through Glide with a placeholder
 * drawable shown until the image arrives. Tapping a cell passes its path and id to the
 * OnChooseSealClickListener, if one is set. setData swaps in the list and rebinds every row.
 */
package com.evtelin.signature.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evtelin.signature.R;
import com.evtelin.signature.bean.MySealListBean;

import java.util.List;

public class ShowMySealAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private final LayoutInflater inflater;
    /**
     * Null until setData is called; getItemCount returns 0 meanwhile.
     */
    private List<MySealListBean.DataBean> mData;
    /**
     * Created on the first bind and then shared by all rows, so the placeholder option is built
     * only once.
     */
    private RequestOptions requestOptions;

    public ShowMySealAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_seal, parent, false);
        return new SealViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SealViewHolder) {
            SealViewHolder sealHolder = (SealViewHolder) holder;
            MySealListBean.DataBean bean = mData.get(position);
            // Copied into final locals so that the click listener captures this row's values
            // instead of reading the list later.
            final String path = bean.getPath();
            final String id = bean.getId();
            if (requestOptions == null) {
                requestOptions = new RequestOptions();
                //设置占位符
                requestOptions.placeholder(R.drawable.icon_default_seal_placeholder);
            }
            Glide.with(mContext).load(path).apply(requestOptions).into(sealHolder.ivSeal);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnChooseSealClickListener != null) {
                        mOnChooseSealClickListener.onSealClickListener(path, id);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public void setData(List<MySealListBean.DataBean> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    private class SealViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivSeal;

        public SealViewHolder(View itemView) {
            super(itemView);
            ivSeal = itemView.findViewById(R.id.iv_seal);
        }
    }


    /**
     * Public and possibly null; taps are ignored while it is unset.
     */
    public OnChooseSealClickListener mOnChooseSealClickListener;

    public void setmOnChooseSealClickListener(OnChooseSealClickListener mOnChooseSealClickListener) {
        this.mOnChooseSealClickListener = mOnChooseSealClickListener;
    }

    public interface OnChooseSealClickListener {
        void onSealClickListener(String path, String id);
    }
}
