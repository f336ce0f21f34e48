/*
 * Lists the signers of a contract in a RecyclerView, showing each signer's name, account and a
 * colored sign-status badge, plus the signing time for signed entries. When a signer has no
 * account, the current user's email stored in shared preferences is shown in its place. setData
 * supplies the signer list and rebinds every row.
 */
package com.evtelin.signature.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtelin.signature.R;
import com.evtelin.signature.bean.ContractListBean;
import com.evtelin.signature.util.SpManager;
import com.evtelin.signature.util.TimeUtil;

import java.util.List;

public class SignRoleAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private final LayoutInflater inflater;
    /**
     * Null until setData is called; getItemCount returns 0 meanwhile.
     */
    private List<ContractListBean.DataBean.ListBean.SignerListBean> signerList;

    public SignRoleAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_sign_role, parent, false);
        return new SignRoleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SignRoleViewHolder) {
            SignRoleViewHolder signRoleHolder = (SignRoleViewHolder) holder;
            ContractListBean.DataBean.ListBean.SignerListBean bean = signerList.get(position);
            signRoleHolder.tvSignRoleName.setText(bean.getName());
            String userAccount = bean.getUserAccount();
            // A null or empty account falls back to the stored USER_EMAIL, or to an empty string
            // if none is stored, so every such signer shows the same email.
            if (TextUtils.isEmpty(userAccount)) {
                String email = (String) SpManager.getInstance(mContext).get(SpManager.SpKey.USER_EMAIL, "");
                signRoleHolder.tvSignRoleMobile.setText(email);
            } else {
                signRoleHolder.tvSignRoleMobile.setText(userAccount);
            }

            int status = bean.getStatus();
            // Only status 1 gets the blue badge and a visible time. Every other status, including
            // -1, 0 and 2, gets the orange badge and a cleared, hidden time, which also resets a
            // recycled row that last showed a signed entry.
            if (status == 1) {
                signRoleHolder.tvSignOrNot.setTextColor(mContext.getResources().getColor(R.color.main_blue));
                signRoleHolder.tvSignOrNot.setBackground(mContext.getResources().getDrawable(R.drawable.shape_little_blue_bg));
                // updateTime has to hold a whole-number timestamp for Long.valueOf; the result is
                // formatted by TimeUtil.stampTime2Format.
                signRoleHolder.tvSignRoleTime.setText(TimeUtil.stampTime2Format(Long.valueOf(bean.getUpdateTime())));
                signRoleHolder.tvSignRoleTime.setVisibility(View.VISIBLE);
            } else {
                signRoleHolder.tvSignOrNot.setTextColor(mContext.getResources().getColor(R.color.un_sign));
                signRoleHolder.tvSignOrNot.setBackground(mContext.getResources().getDrawable(R.drawable.shape_little_orange_bg));
                signRoleHolder.tvSignRoleTime.setText("");
                signRoleHolder.tvSignRoleTime.setVisibility(View.GONE);
            }
            // The badge text is set apart from its colors: -1 is draft, 0 is unsigned, 1 is signed
            // and 2 is refused.
            switch (status) {
                case -1:
                    signRoleHolder.tvSignOrNot.setText(mContext.getResources().getString(R.string.draft));
                    break;
                case 0:
                    signRoleHolder.tvSignOrNot.setText(mContext.getResources().getString(R.string.un_sign));
                    break;
                case 1:
                    signRoleHolder.tvSignOrNot.setText(mContext.getResources().getString(R.string.has_sign));
                    break;
                case 2:
                    signRoleHolder.tvSignOrNot.setText(mContext.getResources().getString(R.string.has_refuse));
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return signerList == null ? 0 : signerList.size();
    }

    /**
     * Stores the given list reference and rebinds every row.
     */
    public void setData(List<ContractListBean.DataBean.ListBean.SignerListBean> signerList) {
        this.signerList = signerList;
        notifyDataSetChanged();
    }

    private class SignRoleViewHolder extends RecyclerView.ViewHolder {
        private TextView tvSignRoleName, tvSignRoleMobile, tvSignRoleTime, tvSignOrNot;

        public SignRoleViewHolder(View itemView) {
            super(itemView);
            tvSignRoleName = itemView.findViewById(R.id.tv_sign_role_name);
            tvSignRoleMobile = itemView.findViewById(R.id.tv_sign_role_mobile);
            tvSignRoleTime = itemView.findViewById(R.id.tv_sign_role_time);
            tvSignOrNot = itemView.findViewById(R.id.tv_sign_role_sign_or_unSign);
        }
    }
}
