/*
 * Shows one contract's details from a bean passed in the intent. jumpToContractDetailActivity
 * stores the bean as a serializable extra under AppConstant.CONTRACT_DETAIL, and initView reads it
 * back and calls showUi once. initData does nothing, so all content comes from that bean. showUi
 * turns status codes into a label and colors, formats the timestamp strings through TimeUtil, and
 * feeds the signer and copy lists to two instances of the same adapter.
 */
package com.evtelin.signature.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelin.signature.R;
import com.evtelin.signature.adapter.SignRoleAdapter;
import com.evtelin.signature.bean.ContractListBean;
import com.evtelin.signature.constant.AppConstant;
import com.evtelin.signature.util.TimeUtil;
import com.evtelin.signature.view.MaxRecyclerView;

import java.util.List;

public class ContractDetailActivity extends BaseActivity{

    private TextView tvRevokeOrRefuseTitle;
    private TextView  tvContractTypeTitle;
    private TextView tvContractType;
    private TextView tvContractCount;
    private TextView tvSignEndTime;
    private TextView tvContractInvalidateTime;
    private TextView tvSignPosition;
    private TextView tvSignOrder;
    private MaxRecyclerView mrvSignRole;
    private TextView tvRovokeTime;
    private LinearLayout llRevokeReasonContainer;
    private TextView tvRevokeReason;
    private MaxRecyclerView mrvCopyRole;
    /**
     * Two instances of the same adapter: one lists the signers and the other lists the copy
     * recipients.
     */
    private SignRoleAdapter signRoleAdapter, copyRoleAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contract_detail;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        tvRevokeOrRefuseTitle = findViewById(R.id.tv_revoke_or_refuse);
        tvContractTypeTitle = findViewById(R.id.tv_contract_type_title);
        tvContractType = findViewById(R.id.tv_contract_type);
        tvContractCount = findViewById(R.id.tv_contract_count);
        tvSignEndTime = findViewById(R.id.tv_sign_end_time);
        tvContractInvalidateTime = findViewById(R.id.tv_contract_invalidate_time);
        tvSignPosition = findViewById(R.id.tv_sign_position);
        tvSignOrder = findViewById(R.id.tv_sign_order);
        mrvSignRole = findViewById(R.id.rv_sign_role);
        tvRovokeTime = findViewById(R.id.tv_revoke_time);
        llRevokeReasonContainer = findViewById(R.id.ll_revoke_reason_container);
        tvRevokeReason = findViewById(R.id.tv_revoke_reason);

        mrvSignRole.setLayoutManager(new LinearLayoutManager(this));
        signRoleAdapter = new SignRoleAdapter(this);
        mrvSignRole.setAdapter(signRoleAdapter);
        mrvCopyRole = findViewById(R.id.rv_copy_role);
        mrvCopyRole.setLayoutManager(new LinearLayoutManager(this));
        copyRoleAdapter = new SignRoleAdapter(this);
        mrvCopyRole.setAdapter(copyRoleAdapter);


        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContractDetailActivity.this.finish();
            }
        });

        Intent intent = getIntent();
        // With no intent extra, or a null bean, the views keep the texts from the layout.
        if (intent != null) {
            ContractListBean.DataBean.ListBean contractBean = (ContractListBean.DataBean.ListBean)
                    intent.getSerializableExtra(AppConstant.CONTRACT_DETAIL);
            if (contractBean != null) {
                showUi(contractBean);
            }
        }
    }

    private void showUi(ContractListBean.DataBean.ListBean contractBean) {
        /*
         *合同/撤销理由/拒签理由
         */
        String subject = contractBean.getSubject();
        // An empty subject is shown as "---".
        if (TextUtils.isEmpty(subject)) {
            tvContractTypeTitle.setText("---");
        }else{
            tvContractTypeTitle.setText(subject);
        }

        String reason = contractBean.getReason();
        // The reason block appears only when a reason is present. Its title is changed only for
        // status 3 and 5 in the switch below.
        if (TextUtils.isEmpty(reason)) {
            llRevokeReasonContainer.setVisibility(View.GONE);
        }else{
            llRevokeReasonContainer.setVisibility(View.VISIBLE);
            tvRevokeReason.setText(reason);
        }

        int status = contractBean.getStatus();
        // Status 7 gets purple styling. Every other value, including ones the switch below does
        // not label, gets blue.
        if (status == 7) {
            tvContractType.setTextColor(getResources().getColor(R.color.main_purple));
            tvContractType.setBackground(getResources().getDrawable(R.drawable.shape_little_purple_bg));
        }else{
            tvContractType.setTextColor(getResources().getColor(R.color.main_blue));
            tvContractType.setBackground(getResources().getDrawable(R.drawable.shape_little_blue_bg));
        }
        // A status not listed here, for example 0 or 1, leaves the label text as the layout sets
        // it.
        switch (status) {
            case -1:
                tvContractType.setText(getResources().getString(R.string.draft_box));
                break;
            case 2:
                tvContractType.setText(getResources().getString(R.string.has_finish));
                break;
            case 3:
                tvContractType.setText(getResources().getString(R.string.has_refuse));
                tvRevokeOrRefuseTitle.setText(getResources().getString(R.string.refuse_reason));
                break;
            case 4:
                tvContractType.setText(getResources().getString(R.string.had_overdue));
                break;
            case 5:
                tvContractType.setText(getResources().getString(R.string.has_revoke));
                tvRevokeOrRefuseTitle.setText(getResources().getString(R.string.revoke_reason));
                break;
            case 6:
                tvContractType.setText(getResources().getString(R.string.white_for_other_sign));
                break;
            case 7:
                tvContractType.setText(getResources().getString(R.string.white_for_me_sign));
                break;
        }



        /*
         *合同文件
         */
        List list = contractBean.getFileList();
        // Shows the file count followed by "份", so three files read "3份".
        tvContractCount.setText(list.size() + "份");

        /**
         *合同有效期
         */
        String startTime = contractBean.getStartTime();
        String endTime = contractBean.getEndTime();
        String createTime = contractBean.getUpdateTime();
        String expiry = contractBean.getExpiry();
        // The time shown here comes from updateTime. Long.valueOf parses the text as a number
        // before TimeUtil formats it.
        if (TextUtils.isEmpty(createTime)) {
            tvRovokeTime.setText("---");
        }else{
            String trans = TimeUtil.stampTime2FormatNoS(Long.valueOf(createTime));
            tvRovokeTime.setText(trans);
        }
        // The four tests cover every combination of empty and present start and end, so exactly
        // one of them sets the text. A missing side shows as "---". A start with no end gives
        // "<start>至---".
        if (TextUtils.isEmpty(startTime) && TextUtils.isEmpty(endTime)) {
            tvContractInvalidateTime.setText("---至---");
        }
        if (TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            String trans = TimeUtil.stampTime2FormatNoS(Long.valueOf(endTime));
            tvContractInvalidateTime.setText("---至" + trans);
        }
        if (!TextUtils.isEmpty(startTime) && TextUtils.isEmpty(endTime)) {
            String trans = TimeUtil.stampTime2FormatNoS(Long.valueOf(startTime));
            tvContractInvalidateTime.setText(trans + "至---");
        }
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            String transStart = TimeUtil.stampTime2FormatNoS(Long.valueOf(startTime));
            String transEnd = TimeUtil.stampTime2FormatNoS(Long.valueOf(endTime));
            tvContractInvalidateTime.setText(transStart + "至" + transEnd);
        }

        /*
         *签署截止时间
         */
        if (!TextUtils.isEmpty(expiry)) {
            String trans = TimeUtil.stampTime2FormatNoS(Long.valueOf(expiry));
            tvSignEndTime.setText(trans);
        }else{
            tvSignEndTime.setText("---");
        }

        /**
         * 是否设置定位点,1 设置,0 不设置
         */
        if (contractBean.getIsLocation() == 1) {
            tvSignPosition.setText(getResources().getString(R.string.sign_point_position));
        }else{
            tvSignPosition.setText(getResources().getString(R.string.no_sign_point_position));
        }

        /**
         * 是否设置了签署顺序：1 表示设定义顺序 0 表示没设定签署顺序
         */
        if (contractBean.getIsOrder() == 1) {
            tvSignOrder.setText(getResources().getString(R.string.order_sign));
        }else{
            tvSignOrder.setText(getResources().getString(R.string.no_order_sign));
        }


        List<ContractListBean.DataBean.ListBean.SignerListBean> signerList = contractBean.getSignerList();
        // Both lists go to their adapters as they came in the bean.
        signRoleAdapter.setData(signerList);
        copyRoleAdapter.setData(contractBean.getCopyList());
    }

    public static void jumpToContractDetailActivity(Context context, ContractListBean.DataBean.ListBean contractBean) {
        Intent intent = new Intent(context, ContractDetailActivity.class);
        // The bean travels as a Serializable extra and is read back with getSerializableExtra in
        // initView.
        intent.putExtra(AppConstant.CONTRACT_DETAIL, contractBean);
        context.startActivity(intent);
    }


}
