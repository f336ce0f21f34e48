/*
 * Home screen showing the signed-in user's name, a count of contracts in each signing state and an
 * image carousel, with links to search, contract creation, QR scanning and the contract lists.
 * initData calls getContractQuantity, which posts to the server. On a success code it stores the
 * reply in contractQuantityBean and fills both the counts and the carousel from it. The four count
 * tiles read that stored reply when tapped, so they do nothing until the first successful reply
 * arrives. Two EventBus message types trigger the same reload, and the carousel's auto-play is
 * started in onStart and stopped in onStop.
 */
package com.evtelin.signature.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.evtelin.signature.R;
import com.evtelin.signature.activity.ContractListActivity;
import com.evtelin.signature.activity.InitiateContractActivity;
import com.evtelin.signature.activity.ScanQRCodeActivity;
import com.evtelin.signature.activity.SearchContractActivity;
import com.evtelin.signature.bean.ContractQuantityBean;
import com.evtelin.signature.bean.MessageEvent;
import com.evtelin.signature.constant.AppConstant;
import com.evtelin.signature.help.GlideImageLoader;
import com.evtelin.signature.httptemporary.HttpUtil;
import com.evtelin.signature.httptemporary.NetCallBack;
import com.evtelin.signature.httptemporary.OkHttpConfig;
import com.evtelin.signature.httptemporary.OkHttpStatuCode;
import com.evtelin.signature.util.ShowTipUtil;
import com.evtelin.signature.util.SpManager;
import com.youth.banner.Banner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**此界面为系统主页*/
@SuppressLint("CheckResult")
public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private ImageView ivHomeSearch;
    private TextView tvWaitFormeSignCount;
    private TextView tvWaitForOtherSignCount;
    private TextView tvFinishSignCount;
    private TextView tvDraftBoxCount;
    private Banner banner;
    /**
     * Holds the last successful server reply and is null until one arrives. It is replaced only on
     * a success code, so a failed or rejected refresh leaves the earlier counts in place for the
     * tile checks in onClick.
     */
    private ContractQuantityBean contractQuantityBean;
    /**
     * Created on the first scan tap and reused after that.
     */
    private RxPermissions rxPermissions;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initView(View view) {
        ivHomeSearch = view.findViewById(R.id.iv_home_search);
        tvWaitFormeSignCount = view.findViewById(R.id.tv_wait_for_me_sign_count);
        tvWaitForOtherSignCount = view.findViewById(R.id.tv_wait_for_other_sign_count);
        tvFinishSignCount = view.findViewById(R.id.tv_finish_sign_count);
        tvDraftBoxCount = view.findViewById(R.id.tv_draft_box_count);
        //轮播图
        banner = view.findViewById(R.id.banner);
        banner.setImageLoader(new GlideImageLoader());
        // Once auto-play runs, the carousel changes page every 3000 ms.
        banner.setDelayTime(3000);
        ivHomeSearch.setOnClickListener(this);
        TextView tvNameLab = view.findViewById(R.id.tv_name_lab);
        CardView cardMySign = view.findViewById(R.id.card_my_sign);
        cardMySign.setOnClickListener(this);
        LinearLayout llOtherSign = view.findViewById(R.id.ll_other_sign);
        LinearLayout llHasSign = view.findViewById(R.id.ll_has_sign);
        LinearLayout llDraftSign = view.findViewById(R.id.ll_draft_sign);


        llOtherSign.setOnClickListener(this);
        llHasSign.setOnClickListener(this);
        llDraftSign.setOnClickListener(this);
        view.findViewById(R.id.tv_initiate_contract).setOnClickListener(this);

        ImageView ivJumpToScanQRCode = view.findViewById(R.id.iv_jump_to_scan_qr_code);
        ivJumpToScanQRCode.setOnClickListener(this);
        //首页展示登录者的名字
        String name = (String) SpManager.getInstance(getContext()).get(SpManager.SpKey.USER_NAME, "");
        // A stored name that is empty or the literal "null" falls back to the stored phone number.
        if (TextUtils.isEmpty(name) || TextUtils.equals(name, "null")) {
            tvNameLab.setText((String) SpManager.getInstance(getContext()).get(SpManager.SpKey.USER_TEL, ""));
        } else {
            tvNameLab.setText(name);
        }
        // Must stay paired with the unregister in onDestroy. Otherwise EventBus keeps a reference
        // to this fragment and keeps calling refreshData. initView runs again when the view is
        // made again, so only once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void initData() {
        // The counts and images come only from this network call, so the tiles and carousel stay
        // as the layout draws them until the reply arrives.
        getContractQuantity();

    }

    //展示banner
    private void showBanner(ContractQuantityBean contractQuantityBean) {
        // banner is null until initView assigns it. The image list is taken straight from the
        // reply, and start() rebuilds the carousel with it.
        if (banner != null) {
            List<String> images = contractQuantityBean.getData().getImageList();
            banner.setImages(images);
            banner.start();
        }
    }

    //展示合同数量
    private void showContractQuantityCount(ContractQuantityBean contractQuantityBean) {
        if (contractQuantityBean != null) {
            // The server sends the counts as strings, and they are set as text without any
            // formatting.
            tvWaitFormeSignCount.setText(contractQuantityBean.getData().getMyself());
            tvWaitForOtherSignCount.setText(contractQuantityBean.getData().getOther());
            tvFinishSignCount.setText(contractQuantityBean.getData().getFinish());
            tvDraftBoxCount.setText(contractQuantityBean.getData().getDraft());
        }
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_home_search:
                SearchContractActivity.jumpToSearchActivity(getContext());
                break;
            case R.id.card_my_sign:
                //跳转至待我签字界面
                if (contractQuantityBean != null) {
                    // A count of exactly "0" shows a tip instead of opening an empty list. Any
                    // other value opens the list filtered by CONTRACT_LIST_MY.
                    if (TextUtils.equals(contractQuantityBean.getData().getMyself(), "0")) {
                        ShowTipUtil.showTip(getContext(), getContext().getResources().getString(R.string.you_have_no_file_for_sign)
                                , ShowTipUtil.SHORT_TIME);
                    } else {
                        ContractListActivity.jumpToContractListActivity(getContext(), "", "", "", AppConstant.CONTRACT_LIST_MY);
                    }
                }
                break;
            case R.id.ll_other_sign:
                //跳转至待他人签字
                if (contractQuantityBean != null) {
                    // Same zero check as the my-sign tile, applied to the other-party count, and
                    // it opens the CONTRACT_LIST_OTHER list.
                    if (TextUtils.equals(contractQuantityBean.getData().getOther(), "0")) {
                        ShowTipUtil.showTip(getContext(), getContext().getResources().getString(R.string.other_have_no_file_for_sign)
                                , ShowTipUtil.SHORT_TIME);
                    } else {
                        ContractListActivity.jumpToContractListActivity(getContext(), "", "", "", AppConstant.CONTRACT_LIST_OTHER);
                    }
                }
                break;
            case R.id.ll_has_sign:
                //跳转至已签字
                if (contractQuantityBean != null) {
                    // Same zero check, applied to finished contracts.
                    if (TextUtils.equals(contractQuantityBean.getData().getFinish(), "0")) {
                        ShowTipUtil.showTip(getContext(), getContext().getResources().getString(R.string.had_sign_have_no_file_for_sign)
                                , ShowTipUtil.SHORT_TIME);
                    } else {
                        ContractListActivity.jumpToContractListActivity(getContext(), "", "", "", AppConstant.CONTRACT_LIST_FINISH);
                    }
                }
                break;
            case R.id.ll_draft_sign:
                //跳转至草稿箱
                if (contractQuantityBean != null) {
                    // Same zero check, applied to drafts.
                    if (TextUtils.equals(contractQuantityBean.getData().getDraft(), "0")) {
                        ShowTipUtil.showTip(getContext(), getContext().getResources().getString(R.string.draft_have_no_file_for_sign)
                                , ShowTipUtil.SHORT_TIME);
                    } else {
                        ContractListActivity.jumpToContractListActivity(getContext(), "", "", "", AppConstant.CONTRACT_LIST_DRAFT);
                    }
                }
                break;
            case R.id.tv_initiate_contract:
                InitiateContractActivity.jumpToInitiateContractActivity(getContext());
                break;
            case R.id.iv_jump_to_scan_qr_code:
                //跳转至扫码界面
                if (rxPermissions == null) {
                    rxPermissions = new RxPermissions(HomeFragment.this);
                }
                // The scanner opens only when camera and both storage permissions are all granted.
                // A refusal is ignored without a tip.
                rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(r -> {
                            if (r) {
                                ScanQRCodeActivity.jumpToScanQRCodeActivity(getContext());
                            }
                        });

                break;
        }
    }

    //接受消息机制,刷新数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(MessageEvent messageEvent) {
        // Both recognized message types start the same reload, and only the REFRESH_HOME path also
        // logs. Any other type is ignored. ThreadMode.MAIN delivers the event on the main thread,
        // so the reload starts there.
        if (messageEvent != null) {
            String messageType = messageEvent.getMessageType();
            if (TextUtils.equals(AppConstant.REFRESH_CONTRACT_QUANTITY, messageType)) {
                getContractQuantity();
            } else if (TextUtils.equals(AppConstant.REFRESH_HOME, messageType)) {
                Log.i("SIGN", "首页刷新数据" + messageType);
                getContractQuantity();
            }
        }
    }

    private void getContractQuantity() {
        // The params map is empty, so the request body carries no fields.
        Map<String, String> params = new HashMap<>();
        HttpUtil.getAsyncPostBodyWithCommonHeads(getContext(), OkHttpConfig.BASE_URL + OkHttpConfig.GET_CONTRACT_QUANTITY, params, ContractQuantityBean.class, new NetCallBack<ContractQuantityBean>() {
            @Override
            public void onSucceed(ContractQuantityBean data) {
                hideLoading();
                // hideLoading runs on both outcomes. A reply with a non-success code shows the
                // server's message and leaves contractQuantityBean and the shown counts unchanged.
                if (TextUtils.equals(OkHttpStatuCode.SUCCESS, data.getCode())) {
                    contractQuantityBean = data;
                    showContractQuantityCount(data);
                    showBanner(data);
                } else {
                    ShowTipUtil.showTip(getContext(), data.getMessage(), ShowTipUtil.SHORT_TIME);

                }
            }

            @Override
            public void onFailure(String message) {
                hideLoading();
                // The screen may be gone by the time the request fails.
                if (!isAdded()) return;
                ShowTipUtil.showTip(getContext(), getResources().getString(R.string.please_check_net), ShowTipUtil.SHORT_TIME);
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the isRegistered-guarded register in initView, so a view that is rebuilt
        // several times still ends with one registration and one unregister.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // banner stays null until initView assigns it, so the check avoids calling into a missing
        // view.
        if (banner != null) {
            //开始轮播
            banner.startAutoPlay();
        }
    }

    //停止轮播
    @Override
    public void onStop() {
        super.onStop();
        if (banner != null) {
            // Stopping here pauses page changes while the screen is hidden, and onStart resumes
            // them.
            banner.stopAutoPlay();
        }

    }
}
