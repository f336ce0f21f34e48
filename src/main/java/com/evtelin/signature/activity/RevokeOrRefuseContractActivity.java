package com.evtelin.signature.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelin.signature.R;
import com.evtelin.signature.bean.CommonBean;
import com.evtelin.signature.bean.MessageEvent;
import com.evtelin.signature.constant.AppConstant;
import com.evtelin.signature.httptemporary.HttpUtil;
import com.evtelin.signature.httptemporary.NetCallBack;
import com.evtelin.signature.httptemporary.OkHttpConfig;
import com.evtelin.signature.httptemporary.OkHttpStatuCode;
import com.evtelin.signature.util.ShowTipUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * One screen handles both revoking and refusing a contract. The mode comes from the
 * "REVOKE_OR_DELETE_TYPE" extra and must equal AppConstant.REVOKE_CONTRACT or
 * AppConstant.REFUSE_CONTRACT.
 */
public class RevokeOrRefuseContractActivity extends BaseActivity implements View.OnClickListener {

    private EditText etInputReason;
    private String signBaseId;
    private String jumpType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_revoke_contract;
    }

    @Override
    protected void initView() {
        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvSureRevoke = findViewById(R.id.tv_sure_to_revoke);
        tvSureRevoke.setOnClickListener(this);
        etInputReason = findViewById(R.id.et_input_reason);
        Intent i = getIntent();
        if (i != null) {
            // Any other mode keeps the layout's own title and hint, and confirming then sends
            // nothing.
            jumpType = i.getStringExtra("REVOKE_OR_DELETE_TYPE");
            signBaseId = i.getStringExtra(AppConstant.SIGN_BASE_ID);
            if (TextUtils.equals(jumpType, AppConstant.REFUSE_CONTRACT)) {
                tvTitle.setText(getResources().getString(R.string.refuse));
                etInputReason.setHint(getResources().getString(R.string.please_input_refuse_reason));
            } else if (TextUtils.equals(jumpType, AppConstant.REVOKE_CONTRACT)) {
                tvTitle.setText(getResources().getString(R.string.revoke));
                etInputReason.setHint(getResources().getString(R.string.please_input_revoke_reason));
            }
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_sure_to_revoke:
                revokeOrRefuseContractReason();
                break;
            default:
        }
    }

    /**
     * Returns silently when the contract id or mode is missing. Spaces anywhere in the reason are
     * removed before it is sent.
     */
    private void revokeOrRefuseContractReason() {
        if (TextUtils.isEmpty(signBaseId)) {
            return;
        }
        String reason = etInputReason.getText().toString().trim().replace(" ", "");
        if (TextUtils.isEmpty(jumpType)) {
            return;
        }
        if (TextUtils.equals(jumpType, AppConstant.REVOKE_CONTRACT)) {
            revokeContract(signBaseId, reason);
        } else if (TextUtils.equals(jumpType, AppConstant.REFUSE_CONTRACT)) {
            refuseContract(signBaseId, reason);
        }
    }

    private void refuseContract(String signBaseId, String reason) {
        // A refusal requires a non-empty reason.
        if (TextUtils.isEmpty(reason)) {
            ShowTipUtil.showTip(this, getResources().getString(R.string.please_input_refuse_reason), ShowTipUtil.SHORT_TIME);
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("signBaseId", signBaseId);
        map.put("reason", reason);
        HttpUtil.getAsyncPostBodyWithCommonHeads(this,
                OkHttpConfig.BASE_URL+OkHttpConfig.REFUSE_CONTRACT, map, CommonBean.class,
                new NetCallBack<CommonBean>() {
                    @Override
                    public void onSucceed(CommonBean data) {
                        if (TextUtils.equals(OkHttpStatuCode.SUCCESS, data.code)) {
                            ShowTipUtil.showTip(RevokeOrRefuseContractActivity.this, getResources().getString(R.string.refuse_success),
                                    ShowTipUtil.SHORT_TIME);
                            EventBus.getDefault().post(new MessageEvent(AppConstant.REFRESH_CONTRACT_LIST));
                            EventBus.getDefault().post(new MessageEvent(AppConstant.REFRESH_CONTRACT_QUANTITY));
                            MainActivity.jumpToMainActivity(RevokeOrRefuseContractActivity.this);
                        }
                    }
                    @Override
                    public void onFailure(String msg) {

                    }
                });
    }

    /**
     * Unlike refuseContract, there is no reason check here, so an empty reason is posted as "".
     */
    private void revokeContract(String signBaseId, String reason) {
        Map<String, String> map = new HashMap<>();
        map.put("signBaseId", signBaseId);
        map.put("reason", reason);
        HttpUtil.getAsyncPostBodyWithCommonHeads(this,
                OkHttpConfig.BASE_URL +OkHttpConfig.REVOKE_CONTRACT, map, CommonBean.class,
                new NetCallBack<CommonBean>() {
                    @Override
                    public void onSucceed(CommonBean data) {
                        if (TextUtils.equals(OkHttpStatuCode.SUCCESS, data.code)) {
                            ShowTipUtil.showTip(RevokeOrRefuseContractActivity.this, getResources().getString(R.string.revoke_success),
                                    ShowTipUtil.SHORT_TIME);
                            EventBus.getDefault().post(new MessageEvent(AppConstant.REFRESH_CONTRACT_LIST));
                            EventBus.getDefault().post(new MessageEvent(AppConstant.REFRESH_CONTRACT_QUANTITY));
                            MainActivity.jumpToMainActivity(RevokeOrRefuseContractActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {

                    }
                });
    }

    /**
     * revokeType must be one of the two mode constants, and it is stored under the same extra key
     * that initView reads.
     */
    public static void jumpToRevokeContractActivity(Context from, String signBaseId, String revokeType) {
        Intent i = new Intent(from, RevokeOrRefuseContractActivity.class);
        i.putExtra(AppConstant.SIGN_BASE_ID, signBaseId);
        i.putExtra("REVOKE_OR_DELETE_TYPE", revokeType);
        from.startActivity(i);
    }
}
