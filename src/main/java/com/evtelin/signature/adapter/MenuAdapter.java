/*
 * Binds a contract's signer list to rows with a colored dot, a status badge, the signer name and a
 * second text. That text holds the sign time for signed rows and the account for the rest. Both
 * kinds of row share one holder layout, so each branch sets the badge text, color, background, dot
 * and second text, and a recycled row carries nothing over. setData replaces the list and redraws
 * every row, and the count is zero before it.
 */
package com.evtelin.signature.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelin.signature.R;
import com.evtelin.signature.bean.ContractListBean;
import com.evtelin.signature.util.ScreenUtil;
import com.evtelin.signature.util.TimeUtil;

import java.util.List;

/**
 * 签署人的adapter
 */

public class MenuAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;

    private Context mContext;
    private List<ContractListBean.DataBean.ListBean.SignerListBean> mSignerList;

    public MenuAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_menu, parent, false);
        return new MenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // MenuViewHolder is the only holder ever created, so this check passes for every row made
        // here.
        if (holder instanceof MenuViewHolder) {

            MenuViewHolder menuHolder = (MenuViewHolder) holder;
            ContractListBean.DataBean.ListBean.SignerListBean bean = mSignerList.get(position);

            //签署人的status 1已签署 2拒绝签署 5合同已撤销 其他为未签署
            int signerStatus = bean.getStatus();
            // Only the signed branch uses blue. The three other states share the orange color and
            // background below.
            if (signerStatus == 1) {

                menuHolder.tvSignOrNotSign.setText(mContext.getResources().getString(R.string.has_sign));
                menuHolder.tvSignOrNotSign.setTextColor(mContext.getResources().getColor(R.color.main_blue));
                menuHolder.tvSignOrNotSign.setBackground(mContext.getResources().getDrawable(R.drawable.shape_little_blue_bg));
                menuHolder.ivSignerDot.setImageResource(R.drawable.shape_blue_dot);
                // Back to the layout's 16 dp margin and no text, which an unsigned row changes.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) menuHolder.tvSignerTime.getLayoutParams();
                // Layout margins are in pixels, so the dp value goes through ScreenUtil.dp2px
                // first.
                lp.leftMargin = ScreenUtil.dp2px(mContext, 16f);
                menuHolder.tvSignerTime.setLayoutParams(lp);
                menuHolder.tvSignerTime.setText("");

                // updateTime serves as the sign time. An empty value leaves the time blank, and a
                // non-numeric one makes parseLong throw NumberFormatException during binding.
                String signTime = bean.getUpdateTime();
                if (!TextUtils.isEmpty(signTime)) {
                    long time = Long.parseLong(signTime);
                    String formatTime = TimeUtil.stampTime2Format(time);
                    menuHolder.tvSignerTime.setText(formatTime);

                }

            } else {
                // Refused, revoked and unsigned rows all share this color and background, and only
                // the label text differs.
                menuHolder.tvSignOrNotSign.setTextColor(mContext.getResources().getColor(R.color.un_sign));
                menuHolder.tvSignOrNotSign.setBackground(mContext.getResources().getDrawable(R.drawable.shape_little_orange_bg));

                if (signerStatus == 2) {
                    menuHolder.tvSignOrNotSign.setText(mContext.getResources().getString(R.string.has_refuse));
                } else if (signerStatus == 5) {
                    menuHolder.tvSignOrNotSign.setText(mContext.getResources().getString(R.string.has_revoke));
                } else {
                    menuHolder.tvSignOrNotSign.setText(mContext.getResources().getString(R.string.un_sign));
                }
                // The dot changes together with the badge, so the two always agree on signed
                // versus not signed.
                menuHolder.ivSignerDot.setImageResource(R.drawable.shape_dark_orange_dot);

                // In these rows the time view holds the account instead, so no time is shown for
                // anyone who has not signed.
                String signerAccount = bean.getUserAccount();
                menuHolder.tvSignerTime.setText(signerAccount);

                //排版
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) menuHolder.tvSignerTime.getLayoutParams();
                // Sets the account text 80 dp from the left. The signed branch sets it back.
                lp.leftMargin = ScreenUtil.dp2px(mContext, 80f);
                menuHolder.tvSignerTime.setLayoutParams(lp);

            }

            // The name is set after both branches because every status shows it the same way.
            String signerName = bean.getName();
            menuHolder.tvSigner.setText(signerName);
        }
    }

    @Override
    public int getItemCount() {
        // Zero rows until setData gives a list.
        return mSignerList == null ? 0 : mSignerList.size();
    }

    /**
     * Stores the caller's list without copying and refreshes all rows. Later edits to that list
     * show only after another notify.
     */
    public void setData(List<ContractListBean.DataBean.ListBean.SignerListBean> data) {
        mSignerList = data;
        notifyDataSetChanged();
    }


    static class MenuViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivSignerDot;
        private TextView tvSigner;
        private TextView tvSignerTime;
        private TextView tvSignOrNotSign;

        public MenuViewHolder(View itemView) {
            super(itemView);

            ivSignerDot = itemView.findViewById(R.id.iv_signer_dot);
            tvSigner = itemView.findViewById(R.id.tv_signer);
            tvSignerTime = itemView.findViewById(R.id.tv_signer_time);
            tvSignOrNotSign = itemView.findViewById(R.id.tv_sign_role_sign_or_unSign);

        }
    }
}
