/*
 * Dashboard that shows contract counts for each category and opens the matching contract list when
 * a category is tapped. getContractQuantity fetches all counts in one request, writes them into
 * seven TextViews and keeps the response in contractQuantityBean, which onClick uses to decide
 * whether to navigate. A category whose count is the string "0" shows a tip instead of opening an
 * empty list. A REFRESH_CONTRACT_QUANTITY or REFRESH_CONTRACT MessageEvent on the EventBus runs
 * the same fetch again.
 */
package com.evtelin.signature.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelin.signature.R;
import com.evtelin.signature.activity.ContractListActivity;
import com.evtelin.signature.activity.SearchContractActivity;
import com.evtelin.signature.bean.ContractQuantityBean;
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
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContractFragment extends BaseFragment implements View.OnClickListener {

    private TextView tvMySignQuantity;
    private TextView tvOtherSignQuantity;
    private TextView tvFinishQuantity;
    private TextView tvRefuseSignQuantity;
    private TextView tvOverDueSignQuantity;
    private TextView tvRevokeSignQutantity;
    private TextView tvDraftQuantity;
    /**
     * Last successful counts response. It is null until the first success arrives, and while it is
     * null every category tap except search is ignored.
     */
    private ContractQuantityBean contractQuantityBean;

    @Override
    public void initView(View view) {
        tvMySignQuantity = view.findViewById(R.id.tv_mySign_quantity);
        tvOtherSignQuantity = view.findViewById(R.id.tv_otherSign_quantity);
        tvFinishQuantity = view.findViewById(R.id.tv_finishSign_quantity);
        tvRefuseSignQuantity = view.findViewById(R.id.tv_refuseSign_quantity);
        tvOverDueSignQuantity = view.findViewById(R.id.tv_overdueSign_quantity);
        tvRevokeSignQutantity = view.findViewById(R.id.tv_revokeSign_quantity);
        tvDraftQuantity = view.findViewById(R.id.tv_draftSign_quantity);
        ImageView ivSearchContract = view.findViewById(R.id.iv_search_contract);
        ivSearchContract.setOnClickListener(this);
        LinearLayout llAllContract = view.findViewById(R.id.ll_contract_List_all);
        LinearLayout llContractMySign = view.findViewById(R.id.ll_contract_list_mySign);
        LinearLayout llContractOtherSign = view.findViewById(R.id.ll_contract_otherSign);
        LinearLayout llContractFinishSign = view.findViewById(R.id.ll_contract_List_finishSign);
        LinearLayout llContractRefuseSign = view.findViewById(R.id.ll_contract_list_refuseSign);
        LinearLayout llContractOverdueSign = view.findViewById(R.id.ll_contract_list_overdueSign);
        LinearLayout llContractRevokeSign = view.findViewById(R.id.ll_contract_list_revoke);
        LinearLayout llContractDraft = view.findViewById(R.id.ll_contract_List_draft);
        llAllContract.setOnClickListener(this);
        llContractMySign.setOnClickListener(this);
        llContractOtherSign.setOnClickListener(this);
        llContractFinishSign.setOnClickListener(this);
        llContractRefuseSign.setOnClickListener(this);
        llContractOverdueSign.setOnClickListener(this);
        llContractRevokeSign.setOnClickListener(this);
        llContractDraft.setOnClickListener(this);
        // Registered here and unregistered in onDestroy, so refreshData receives events between
        // those two points. initView runs again when the view is made again, so only once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void initData() {
        getContractQuantity();
    }

    private void getContractQuantity() {
        Map<String, String> params = new HashMap<>();
        HttpUtil.getAsyncPostBodyWithCommonHeads(getContext(), OkHttpConfig.BASE_URL + OkHttpConfig.GET_CONTRACT_QUANTITY, params, ContractQuantityBean.class, new NetCallBack<ContractQuantityBean>() {
            @Override
            public void onSucceed(ContractQuantityBean mContractQuantityBean) {
                // TextUtils.equals treats a null code as not equal to SUCCESS, so a response
                // without a code goes to the tip branch.
                String stautsCode = mContractQuantityBean.getCode();
                if (TextUtils.equals(OkHttpStatuCode.SUCCESS, stautsCode)) {
                    // The response is stored before it is displayed, so onClick checks the same
                    // counts the user sees.
                    contractQuantityBean = mContractQuantityBean;
                    showContractQuantityCount(mContractQuantityBean);
                } else {
                    // On a non-success code, the counts on screen and contractQuantityBean keep
                    // their previous values, and the server's message is shown instead.
                    ShowTipUtil.showTip(getContext(), mContractQuantityBean.getMessage(), ShowTipUtil.SHORT_TIME);
                }
            }

            @Override
            public void onFailure(String string) {
                // The screen may be gone by the time the request fails.
                if (!isAdded()) return;
                ShowTipUtil.showTip(getContext(), getResources().getString(R.string.please_check_net), ShowTipUtil.SHORT_TIME);
            }
        });
    }

    /**
     * Each count arrives as a string and is set directly as the TextView text.
     */
    private void showContractQuantityCount(ContractQuantityBean contractQuantityBean) {
        tvMySignQuantity.setText(contractQuantityBean.getData().getMyself());
        tvOtherSignQuantity.setText(contractQuantityBean.getData().getOther());
        tvFinishQuantity.setText(contractQuantityBean.getData().getFinish());
        tvRefuseSignQuantity.setText(contractQuantityBean.getData().getRefuse());
        tvOverDueSignQuantity.setText(contractQuantityBean.getData().getExpiry());
        tvRevokeSignQutantity.setText(contractQuantityBean.getData().getRevoke());
        tvDraftQuantity.setText(contractQuantityBean.getData().getDraft());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_contract;
    }

    /**
     * Needs no arguments, because all of its state comes from the counts request.
     */
    public static ContractFragment newInstance() {
        return new ContractFragment();
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. Any id not listed falls through with no action.
        int viewId = view.getId();
        switch (viewId) {
            // Search opens whether or not the counts have loaded.
            case R.id.iv_search_contract:
                SearchContractActivity.jumpToSearchActivity(getContext());
                break;
            // The all-contracts entry needs loaded counts but skips the zero check that the other
            // categories do.
            case R.id.ll_contract_List_all:
                if (contractQuantityBean != null) {
                    ContractListActivity.jumpToContractListActivity(getContext(), "", "", "", AppConstant.CONTRACT_LIST_ALL);
                }
                break;
            case R.id.ll_contract_list_mySign:
                if (contractQuantityBean != null) {
                    // The count is compared as text. "0" shows the tip, and any other value,
                    // including null, opens the list. For example, getMyself() returning "3" opens
                    // CONTRACT_LIST_MY, while "0" shows you_have_no_file_for_sign.
                    if (TextUtils.equals(contractQuantityBean.getData().getMyself(), "0")) {
                        ShowTipUtil.showTip(getContext(), getResources().getString(R.string.you_have_no_file_for_sign), ShowTipUtil.SHORT_TIME);
                    } else {
                        // Every category passes the same three empty strings. Only the final
                        // list-type constant differs between cases.
                        ContractListActivity.jumpToContractListActivity(getContext(), "", "", "", AppConstant.CONTRACT_LIST_MY);
                    }
                }
                break;
            case R.id.ll_contract_otherSign:
                if (contractQuantityBean != null) {
                    if (TextUtils.equals(contractQuantityBean.getData().getOther(), "0")) {
                        ShowTipUtil.showTip(getContext(), getResources().getString(R.string.other_have_no_file_for_sign), ShowTipUtil.SHORT_TIME);
                    } else {
                        ContractListActivity.jumpToContractListActivity(getContext(), "", "", "", AppConstant.CONTRACT_LIST_OTHER);
                    }
                }
                break;
            // The remaining cases follow the same pattern, each checking its own count getter
            // before opening its own list type.
            case R.id.ll_contract_List_finishSign:
                if (contractQuantityBean != null) {
                    if (TextUtils.equals(contractQuantityBean.getData().getFinish(), "0")) {
                        ShowTipUtil.showTip(getContext(), getResources().getString(R.string.had_sign_have_no_file_for_sign), ShowTipUtil.SHORT_TIME);
                    } else {
                        ContractListActivity.jumpToContractListActivity(getContext(), "", "", "", AppConstant.CONTRACT_LIST_FINISH);
                    }
                }
                break;
            case R.id.ll_contract_list_refuseSign:
                if (contractQuantityBean != null) {
                    if (TextUtils.equals(contractQuantityBean.getData().getRefuse(), "0")) {
                        ShowTipUtil.showTip(getContext(), getContext().getResources().getString(R.string.refuse_have_no_file_for_sign), ShowTipUtil.SHORT_TIME);
                    } else {
                        ContractListActivity.jumpToContractListActivity(getContext(), "", "", "", AppConstant.CONTRACT_LIST_REFUSE);
                    }
                }
                break;
            case R.id.ll_contract_list_overdueSign:
                if (contractQuantityBean != null) {
                    // The overdue entry reads its count from getExpiry, the same getter that fills
                    // tvOverDueSignQuantity.
                    if (TextUtils.equals(contractQuantityBean.getData().getExpiry(), "0")) {
                        ShowTipUtil.showTip(getContext(), getContext().getResources().getString(R.string.overdue_have_no_file_for_sign), ShowTipUtil.SHORT_TIME);
                    } else {
                        ContractListActivity.jumpToContractListActivity(getContext(), "", "", "", AppConstant.CONTRACT_LIST_OVERDUE);
                    }
                }
                break;
            case R.id.ll_contract_list_revoke:
                if (contractQuantityBean != null) {
                    if (TextUtils.equals(contractQuantityBean.getData().getRevoke(), "0")) {
                        ShowTipUtil.showTip(getContext(), getContext().getResources().getString(R.string.revoke_have_no_file_for_sign), ShowTipUtil.SHORT_TIME);
                    } else {
                        ContractListActivity.jumpToContractListActivity(getContext(), "", "", "", AppConstant.CONTRACT_LIST_REVOKE);
                    }
                }
                break;
            case R.id.ll_contract_List_draft:
                if (contractQuantityBean != null) {
                    if (TextUtils.equals(contractQuantityBean.getData().getDraft(), "0")) {
                        ShowTipUtil.showTip(getContext(), getContext().getResources().getString(R.string.draft_have_no_file_for_sign), ShowTipUtil.SHORT_TIME);
                    } else {
                        ContractListActivity.jumpToContractListActivity(getContext(), "", "", "", AppConstant.CONTRACT_LIST_DRAFT);
                    }
                }
                break;
        }
    }

    /**
     * Delivered on the main thread, so the refetch starts from the UI thread whichever thread
     * posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(MessageEvent messageEvent){
        if (messageEvent!=null){
            String msgType = messageEvent.getMessageType();
            // Both message types trigger the same refetch. Null events and any other message type
            // are ignored.
            if (TextUtils.equals(AppConstant.REFRESH_CONTRACT_QUANTITY,msgType)){
                getContractQuantity();
            }else if (TextUtils.equals(AppConstant.REFRESH_CONTRACT,msgType)){
                getContractQuantity();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register call in initView. After this, the fragment receives no
        // more refresh events.
        EventBus.getDefault().unregister(this);
    }
}
