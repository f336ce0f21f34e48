/*
 * Renders contract list rows and forwards row taps to a listener. Each row shows whether the user
 * sent or received the contract, the counterpart or file name, the subject, a formatted time and a
 * status label. setData replaces the list and setmOnItemClickListener sets the callback. The
 * callback is read at click time, so it can be set before or after data arrives. Every branch in
 * onBindViewHolder writes each view it touches, which keeps recycled rows from showing the
 * previous contract's values.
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
import com.evtelin.signature.util.TimeUtil;

import java.util.List;

public class ContractListAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private Context mContext;
    private List<ContractListBean.DataBean.ListBean> mListBeans;

    /**
     * Public and nullable. The click handler checks for null, so taps do nothing while no listener
     * is set.
     */
    public OnClickListener mOnClickListener;

    /**
     * Callback that receives the bean of the tapped row, not its position.
     */
    public interface OnClickListener {
        void onItemClick(ContractListBean.DataBean.ListBean listBean);
    }

    public ContractListAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because the RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.item_contracts_list, parent, false);
        return new ContractListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // ContractListViewHolder is the only holder type made, so this check passes for every
        // holder from onCreateViewHolder.
        if (holder instanceof ContractListViewHolder) {
            ContractListViewHolder contractHolder = (ContractListViewHolder) holder;
            // Final so that the click listener below can capture this row's bean.
            final ContractListBean.DataBean.ListBean listItemBean = mListBeans.get(position);

            //判断是发出合同还是收到合同
            //1是发送方 其余是接收方

            int requestType = listItemBean.getIsSend();
            // Sent rows use purple text and a purple badge background and show the creator's name.
            // Received rows use blue and show a file name instead of a person.
            if (requestType == 1) {
                contractHolder.tvSendOrAccept.setText(mContext.getResources().getString(R.string.send_contract));
                contractHolder.tvSendOrAccept.setTextColor(mContext.getResources().getColor(R.color.main_purple));
                contractHolder.tvSendOrAccept.setBackground(mContext.getResources().getDrawable(R.drawable.shape_purple_circle_bg));

                contractHolder.tvSendOrAcceptTitle.setText(mContext.getString(R.string.send_person));
                String createUserName = listItemBean.getCreateUserName();
                contractHolder.tvSendOrAcceptName.setText(createUserName);
            } else {
                contractHolder.tvSendOrAccept.setText(mContext.getResources().getString(R.string.accept_contract));
                contractHolder.tvSendOrAccept.setTextColor(mContext.getResources().getColor(R.color.main_blue));
                contractHolder.tvSendOrAccept.setBackground(mContext.getResources().getDrawable(R.drawable.shape_blue_circle_bg));

                contractHolder.tvSendOrAcceptTitle.setText(mContext.getString(R.string.accept_person));
                // In received rows the file name takes the place of a counterpart name under the
                // receiver title.
                List<ContractListBean.DataBean.ListBean.FileListBean> fileListBeans = listItemBean.getFileList();
                // Received contracts show the first file's name, and none when there is no file.
                // getFileList must not return null.
                if (fileListBeans.size() > 0) {
                    String fileName = fileListBeans.get(0).getName();
                    contractHolder.tvSendOrAcceptName.setText(fileName);
                } else {
                    contractHolder.tvSendOrAcceptName.setText("");
                }
            }

            //合同的标题
            String subject = listItemBean.getSubject();
            // An empty or null subject shows three dashes, so the row never keeps a blank or stale
            // title.
            if (TextUtils.isEmpty(subject)) {
                contractHolder.tvContractType.setText("---");
            } else {
                contractHolder.tvContractType.setText(subject);
            }

            // Final like listItemBean. The list must be non-null, because size() is called on it
            // in both time branches.
            final List<ContractListBean.DataBean.ListBean.SignerListBean> signerList = listItemBean.getSignerList();
            //合同的创建时间
            int fileStatus = listItemBean.getStatus();
            // Drafts (-1) take the time from the first signer's createTime. Other statuses use
            // signStartTime. In both cases the time is empty unless there is at least one signer.
            contractHolder.tvContractTime.setText("");
            if (fileStatus == -1) {
                if (signerList.size() > 0) {
                    String createime = signerList.get(0).getCreateTime();
                    if (!TextUtils.isEmpty(createime)) {
                        // The time string is parsed as a long. A value that is not numeric but
                        // passes the empty check, such as a single space, makes Long.valueOf throw
                        // NumberFormatException during binding.
                        Long time = Long.valueOf(createime);
                        String formatTime = TimeUtil.stampTime2Format(time);
                        contractHolder.tvContractTime.setText(formatTime);
                    }
                }
            } else {
                if (signerList.size() > 0) {
                    String startTime = listItemBean.getSignStartTime();
                    if (!TextUtils.isEmpty(startTime)) {
                        Long time = Long.valueOf(startTime);
                        String formatTime = TimeUtil.stampTime2Format(time);
                        contractHolder.tvContractTime.setText(formatTime);
                    }
                }
            }

            //判断是否为签署中的状态以及是否为自己签署
            if (fileStatus == 7) {
                // Status 7 is the only status styled purple and the only one that shows
                // tvForMyselfSign.
                contractHolder.tvContractStatus.setTextColor(mContext.getResources().getColor(R.color.main_purple));
                contractHolder.tvContractStatus.setBackground(mContext.getResources().getDrawable(R.drawable.shape_little_purple_bg));
                contractHolder.tvForMyselfSign.setVisibility(View.VISIBLE);
            } else {
                // All other statuses, draft -1 included, are blue. GONE rather than INVISIBLE
                // means the hidden view takes no space in the row.
                contractHolder.tvContractStatus.setTextColor(mContext.getResources().getColor(R.color.main_blue));
                contractHolder.tvContractStatus.setBackground(mContext.getResources().getDrawable(R.drawable.shape_little_blue_bg));
                contractHolder.tvForMyselfSign.setVisibility(View.GONE);
            }

            //判断合同的状态 草稿箱的status为-1
            if (fileStatus != -1) {
                // Only statuses 2 to 7 have a label. Any other non-draft value shows none.
                switch (fileStatus) {
                    case 2:
                        contractHolder.tvContractStatus.setText(mContext.getString(R.string.has_finish));
                        break;
                    case 3:
                        contractHolder.tvContractStatus.setText(mContext.getString(R.string.has_refuse));
                        break;
                    case 4:
                        contractHolder.tvContractStatus.setText(mContext.getString(R.string.had_overdue));
                        break;
                    case 5:
                        contractHolder.tvContractStatus.setText(mContext.getString(R.string.has_revoke));
                        break;
                    case 6:
                        contractHolder.tvContractStatus.setText(mContext.getString(R.string.white_for_other_sign));
                        break;
                    case 7:
                        contractHolder.tvContractStatus.setText(mContext.getString(R.string.white_for_me_sign));
                        break;
                    default:
                        // Clearing the text matters for recycled rows: without it, an unknown
                        // status would keep the label of the contract bound before.
                        contractHolder.tvContractStatus.setText("");
                        break;
                }
            } else {
                // Drafts skip the switch and always show the draft-box label, with the blue style
                // set above.
                contractHolder.tvContractStatus.setText(mContext.getString(R.string.draft_box));
            }


            // A new listener is set on every bind, so a recycled row always reports its current
            // bean and never the one it showed earlier.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onItemClick(listItemBean);
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // The count is zero until setData is called, which also covers a null list.
        return mListBeans == null ? 0 : mListBeans.size();
    }

    /**
     * Keeps the caller's list reference and redraws all rows. Later changes to that list need
     * another setData or notify call to show.
     */
    public void setData(List<ContractListBean.DataBean.ListBean> listBeans) {
        mListBeans = listBeans;
        notifyDataSetChanged();
    }

    public void setmOnItemClickListener(OnClickListener onitemClickListener) {
        this.mOnClickListener = onitemClickListener;
    }

    /**
     * Looks up the seven row views once per inflated row, so binding only sets values.
     */
    private class ContractListViewHolder extends RecyclerView.ViewHolder {
        private TextView tvSendOrAccept;
        private TextView tvContractType;
        private TextView tvContractStatus;
        private TextView tvSendOrAcceptTitle;
        private TextView tvSendOrAcceptName;
        private TextView tvContractTime;
        private TextView tvForMyselfSign;

        public ContractListViewHolder(View itemView) {
            super(itemView);
            tvSendOrAccept = itemView.findViewById(R.id.tv_send_or_accept);
            tvContractType = itemView.findViewById(R.id.tv_contract_type);
            tvContractStatus = itemView.findViewById(R.id.tv_contract_status);
            tvSendOrAcceptTitle = itemView.findViewById(R.id.tv_send_or_accept_title);
            tvSendOrAcceptName = itemView.findViewById(R.id.tv_send_accept_name);
            tvContractTime = itemView.findViewById(R.id.tv_contract_create_time);
            tvForMyselfSign = itemView.findViewById(R.id.tv_for_myself_sig);
        }
    }
}
