/*
 * Binds a list of seal records into a RecyclerView, where each cell shows a seal image, its name,
 * a status label and an optional delete button. Records whose path starts with "http" load the
 * image remotely through Glide and get a white card background. Any other path is parsed as a
 * local drawable id and shown with no label and no delete button. Callers fill the list with
 * setData, switch delete mode with showOrHideDeleteIcon, and receive taps and deletions through
 * the OnSealClickListener they set; both setters rebind every row. Row taps are filtered by status
 * and by delete mode before they reach the listener.
 */
package com.evtelin.signature.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evtelin.signature.R;
import com.evtelin.signature.bean.MySealListBean;
import com.evtelin.signature.constant.AppConstant;
import com.evtelin.signature.util.ScreenUtil;
import com.evtelin.signature.util.ShowTipUtil;

import java.util.List;

public class ShowAllSealAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Null until setData is called; getItemCount reports zero meanwhile, so onBindViewHolder is
     * never reached with a null list.
     */
    private List<MySealListBean.DataBean> mListData;
    /**
     * When true, remote seals show their delete button and taps on status 2 or 10 are ignored; it
     * changes only through showOrHideDeleteIcon.
     */
    private boolean showOrHideIcon;
    /**
     * Public and possibly null; every call site checks for null before dispatching.
     */
    public OnSealClickListener mOnSealClickListener;
    /**
     * 10dp converted to pixels once in the constructor and used as the inner padding of remote
     * seal images; local drawables reset the padding to 0.
     */
    private int padding;

    public ShowAllSealAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        padding = ScreenUtil.dp2px(mContext, 10);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_all_seal, parent, false);
        return new AllSealViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AllSealViewHolder) {
            // dataBean and status are final so the click listeners created below can capture this
            // row's values.
            final MySealListBean.DataBean dataBean = mListData.get(position);
            AllSealViewHolder sealHolder = (AllSealViewHolder) holder;
            sealHolder.tvSealName.setText(dataBean.getSealName());
            final int status = dataBean.getStatus();
            String path = dataBean.getPath();
            // Any path beginning with "http" takes this branch, which also covers "https" URLs.
            // Any other path must be a decimal integer, or Integer.valueOf below throws
            // NumberFormatException.
            if (path.startsWith("http") || path.startsWith("https")) {
                // Background, padding, label and delete visibility are set in both branches
                // because holders are recycled. Without this, a cell last used for a local
                // drawable would keep its zero padding and transparent background.
                sealHolder.flSealBg.setBackgroundResource(R.drawable.shape_white_dialog_corner_bg);
                sealHolder.ivSeal.setPadding(padding, padding, padding, padding);
                Glide.with(mContext).load(path).into(sealHolder.ivSeal);
                // Label by status: 1 is checking, 3 is not passed, 10 is default, 2 and any other
                // status have no label.
                switch (status) {
                    case 1:
                        sealHolder.tvSealLab.setText(mContext.getResources().getString(R.string.checking_seal));
                        sealHolder.tvSealLab.setBackground(mContext.getResources().getDrawable(R.drawable.shape_yellow_left_top_bottom_right_corner_bg));
                        break;
                    default:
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
                if (showOrHideIcon) {
                    sealHolder.llDelete.setVisibility(View.VISIBLE);
                    // A new listener is attached on every bind so that it captures this row's id,
                    // not the id of the row a recycled holder was last bound to.
                    sealHolder.llDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String id = dataBean.getId();
                            if (mOnSealClickListener != null) {
                                mOnSealClickListener.onItemDelete(id);
                            }
                        }
                    });
                } else {
                    sealHolder.llDelete.setVisibility(View.GONE);
                }
            } else {
                // a non-URL path holds a local drawable resource id
                sealHolder.llDelete.setVisibility(View.GONE);
                // The label is cleared here so that a recycled remote cell does not carry its
                // status badge over to a local drawable.
                sealHolder.tvSealLab.setText("");
                sealHolder.tvSealLab.setBackground(mContext.getResources().getDrawable(R.drawable.shape_transparent_bg));
                int drawableId = Integer.valueOf(path);
                sealHolder.flSealBg.setBackgroundResource(R.drawable.shape_transparent_bg);
                sealHolder.ivSeal.setPadding(0, 0, 0, 0);
                sealHolder.ivSeal.setImageResource(drawableId);
            }
            // Taps on status 2 or 10 reach the listener only outside delete mode. Taps on
            // ADD_SEAL_STATUS or ADD_DRAW_SEAL_STATUS always reach it. Any other status shows an
            // invalid-seal tip, and only outside delete mode. The checks run in this order, so the
            // 2/10 test is applied first.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (status == 2 || status == 10) {
                        if (!showOrHideIcon) {
                            if (mOnSealClickListener != null) {
                                mOnSealClickListener.onItemClick(status, dataBean.getId(), dataBean.getPath());
                            }
                        }
                    } else if (status == AppConstant.ADD_SEAL_STATUS) {
                        if (mOnSealClickListener != null) {
                            mOnSealClickListener.onItemClick(status, dataBean.getId(), dataBean.getPath());
                        }
                    } else if (status == AppConstant.ADD_DRAW_SEAL_STATUS) {
                        if (mOnSealClickListener != null) {
                            mOnSealClickListener.onItemClick(status, dataBean.getId(), dataBean.getPath());
                        }
                    } else {
                        if (!showOrHideIcon) {
                            ShowTipUtil.showTip(mContext, mContext.getResources().getString(R.string.please_input_valid_seal), ShowTipUtil.SHORT_TIME);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mListData == null ? 0 : mListData.size();
    }

    public void setData(List<MySealListBean.DataBean> listData) {
        this.mListData = listData;
        notifyDataSetChanged();
    }

    /**
     * Passing true turns on delete mode for every remote cell; notifyDataSetChanged rebinds all
     * rows so the buttons and the tap rules update together.
     */
    public void showOrHideDeleteIcon(boolean showOrHideIcon) {
        this.showOrHideIcon = showOrHideIcon;
        notifyDataSetChanged();
    }

    /**
     * Caches the child views of item_all_seal so that binding does not repeat the findViewById
     * lookups.
     */
    private class AllSealViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivSeal;
        private TextView tvSealName, tvSealLab;
        private FrameLayout flSealBg;
        private LinearLayout llDelete;

        public AllSealViewHolder(View itemView) {
            super(itemView);
            ivSeal = itemView.findViewById(R.id.iv_seal);
            tvSealName = itemView.findViewById(R.id.tv_seal_name);
            tvSealLab = itemView.findViewById(R.id.tv_seal_lab);
            flSealBg = itemView.findViewById(R.id.fl_seal_bg);
            llDelete = itemView.findViewById(R.id.ll_seal_delete);
        }
    }

    public OnSealClickListener getmOnSealClickListener() {
        return mOnSealClickListener;
    }

    public void setmOnSealClickListener(OnSealClickListener mOnSealClickListener) {
        this.mOnSealClickListener = mOnSealClickListener;
    }

    /**
     * onItemClick receives the row's status, so the caller can tell an add entry from a usable
     * seal; onItemDelete receives only the record id.
     */
    public interface OnSealClickListener {
        void onItemClick(int status, String id, String path);

        void onItemDelete(String id);
    }
}
