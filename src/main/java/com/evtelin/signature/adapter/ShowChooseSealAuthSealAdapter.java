/*
 * Shows seal records in a RecyclerView for picking one, with each cell holding the seal image, its
 * name and a status label, and passes the chosen seal's id and path to a listener. Every image is
 * loaded through Glide straight from the record path; there is no local-drawable case. Only seals
 * with status 2 or 10 can be picked, and tapping any other seal shows an invalid-seal tip. The
 * list is supplied through setData, which rebinds every row.
 */
package com.evtelin.signature.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evtelin.signature.R;
import com.evtelin.signature.bean.MySealListBean;
import com.evtelin.signature.util.ShowTipUtil;

import java.util.List;

public class ShowChooseSealAuthSealAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Null until setData is called; getItemCount returns 0 meanwhile.
     */
    private List<MySealListBean.DataBean> mListData;
    /**
     * Public and possibly null; a valid pick is dropped silently while it is unset.
     */
    public OnSealClickListener mOnSealClickListener;

    public ShowChooseSealAuthSealAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the item_all_seal layout but looks up only the image, name and label views, so
        // the layout's background frame and delete row stay as inflated.
        View view = inflater.inflate(R.layout.item_all_seal, parent, false);
        return new AllSealViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AllSealViewHolder) {
            final MySealListBean.DataBean dataBean = mListData.get(position);
            AllSealViewHolder sealHolder = (AllSealViewHolder) holder;
            sealHolder.tvSealName.setText(dataBean.getSealName());
            // Final so that the click listener below can read this row's status.
            final int status = dataBean.getStatus();
            // Label mapping: 1 is checking (yellow), 2 has no label, 3 is not passed (orange) and
            // 10 is default (blue).
            switch (status) {
                case 1:
                    sealHolder.tvSealLab.setText(mContext.getResources().getString(R.string.checking_seal));
                    sealHolder.tvSealLab.setBackground(mContext.getResources().getDrawable(R.drawable.shape_yellow_left_top_bottom_right_corner_bg));
                    break;
                case 2:
                    sealHolder.tvSealLab.setText("");
                    sealHolder.tvSealLab.setBackground(mContext.getResources().getDrawable(R.drawable.shape_transparent_bg));
                    break;
                case 3:
                    sealHolder.tvSealLab.setText(mContext.getResources().getString(R.string.not_pass_seal));
                    sealHolder.tvSealLab.setBackground(mContext.getResources().getDrawable(R.drawable.shape_orange_left_top_bottom_right_corner_bg));
                    break;
                case 10:
                    sealHolder.tvSealLab.setText(mContext.getResources().getString(R.string.default_seal));
                    sealHolder.tvSealLab.setBackground(mContext.getResources().getDrawable(R.drawable.shape_blue_left_top_bottom_right_corner_bg));
                    break;
            }
            String path = dataBean.getPath();
            Glide.with(mContext).load(path).into(sealHolder.ivSeal);
            // The listener is replaced on each bind so that a recycled holder dispatches the
            // current row's id and path, which are read from dataBean at click time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For example, a row with status 3 falls into the tip branch, while a row with
                    // status 10 reaches onItemClick.
                    if (status == 2 || status == 10) {
                        if (mOnSealClickListener != null) {
                            mOnSealClickListener.onItemClick(dataBean.getId(), dataBean.getPath());
                        }
                    } else {
                        ShowTipUtil.showTip(mContext, mContext.getResources().getString(R.string.please_input_valid_seal), ShowTipUtil.SHORT_TIME);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mListData == null ? 0 : mListData.size();
    }

    /**
     * Stores the given list reference itself and rebinds every row.
     */
    public void setData(List<MySealListBean.DataBean> listData) {
        this.mListData = listData;
        notifyDataSetChanged();
    }

    private class AllSealViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivSeal;
        private TextView tvSealName, tvSealLab;

        public AllSealViewHolder(View itemView) {
            super(itemView);
            ivSeal = itemView.findViewById(R.id.iv_seal);
            tvSealName = itemView.findViewById(R.id.tv_seal_name);
            tvSealLab = itemView.findViewById(R.id.tv_seal_lab);
        }
    }

    public OnSealClickListener getmOnSealClickListener() {
        return mOnSealClickListener;
    }

    public void setmOnSealClickListener(OnSealClickListener mOnSealClickListener) {
        this.mOnSealClickListener = mOnSealClickListener;
    }

    public interface OnSealClickListener {
        void onItemClick(String id, String path);
    }
}
