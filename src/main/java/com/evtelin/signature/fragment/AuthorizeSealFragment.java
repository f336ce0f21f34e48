/*
 * Shows a three-column grid of seals granted to the current user and hands the tapped one back to
 * the rest of the app. initData starts two independent requests: one fills the grid, and the other
 * caches the list of granting users that the choose-signer dialog needs. Picking a signer in that
 * dialog reloads the grid with only that signer's seals. Tapping a seal posts an ADD_SEAL
 * MessageEvent carrying the seal's id, url and this page's vpItem tag, then finishes the hosting
 * activity.
 */
package com.evtelin.signature.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelin.signature.R;
import com.evtelin.signature.adapter.GrantToMeUserBean;
import com.evtelin.signature.adapter.ShowChooseSealAuthSealAdapter;
import com.evtelin.signature.bean.MessageEvent;
import com.evtelin.signature.bean.MySealListBean;
import com.evtelin.signature.bean.SealBean;
import com.evtelin.signature.constant.AppConstant;
import com.evtelin.signature.httptemporary.HttpUtil;
import com.evtelin.signature.httptemporary.NetCallBack;
import com.evtelin.signature.httptemporary.OkHttpConfig;
import com.evtelin.signature.httptemporary.OkHttpStatuCode;
import com.evtelin.signature.view.dialog.ChooseSignerDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AuthorizeSealFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout llNoData;
    private ShowChooseSealAuthSealAdapter showChooseSealAuthSealAdapter;
    /**
     * Users who have granted seals to the current user. It stays null until getGrantToMeUser
     * succeeds, and showDialog does nothing while it is null.
     */
    private List<GrantToMeUserBean.DataBean> dataBeanList;

    /**
     * Tag copied into every SealBean posted from this page. It is read from the arguments that
     * newInstance sets, and stays null if the fragment was built without arguments.
     */
    private String vpItem;

    public AuthorizeSealFragment() {
    }

    @Override
    public void initView(View view) {
        RecyclerView rvAuthSeal = view.findViewById(R.id.rv_authorizeSeal);
        TextView tvChooseSigner = view.findViewById(R.id.tv_choose_signer);
        llNoData = view.findViewById(R.id.ll_no_data_container);
        tvChooseSigner.setOnClickListener(this);
        // Three seals per row.
        rvAuthSeal.setLayoutManager(new GridLayoutManager(getContext(),3));
        showChooseSealAuthSealAdapter = new ShowChooseSealAuthSealAdapter(getContext());
        rvAuthSeal.setAdapter(showChooseSealAuthSealAdapter);
        Bundle arguments = getArguments();
        if (arguments!=null){
            vpItem = arguments.getString(AppConstant.VP_ITEM);
        }
        // The listener reads vpItem at tap time, not when it is set, so it always uses the value
        // loaded from the arguments above.
        showChooseSealAuthSealAdapter.setmOnSealClickListener(new ShowChooseSealAuthSealAdapter.OnSealClickListener() {
            @Override
            public void onItemClick(String sealId, String sealUr) {
                SealBean sealBean = new SealBean();
                sealBean.setId(sealId);
                sealBean.setUr(sealUr);
                sealBean.setTag(vpItem);
                MessageEvent messageEvent = new MessageEvent(AppConstant.ADD_SEAL);
                messageEvent.setSealBean(sealBean);
                // The event is posted before finish(), so subscribers get the chosen seal while
                // this page is still closing.
                EventBus.getDefault().post(messageEvent);
                getActivity().finish();
            }
        });
    }

    @Override
    public void initData() {
        // Initial load. The two requests run in parallel and their callbacks may arrive in either
        // order.
        getAuthorizeSeal(" ");
        getGrantToMeUser();
    }

    private void getGrantToMeUser() {
        Map<String, String> params = new HashMap<>();
        // Asks for page 1 with a limit of 9999, so the whole signer list comes back in one
        // request.
        params.put("getCurrentPage", "1");
        params.put("limit", "9999");
        HttpUtil.getAsyncPostBodyWithCommonHeads(getContext(), OkHttpConfig.BASE_URL + OkHttpConfig.GRANT_TO_ME_USER, params, GrantToMeUserBean.class,
                new NetCallBack<GrantToMeUserBean>() {
                    @Override
                    public void onSucceed(GrantToMeUserBean grantToMeUserBean) {
                        String stautsCode = grantToMeUserBean.getCode();
                        if (TextUtils.equals(stautsCode, OkHttpStatuCode.SUCCESS)) {
                            // Only a success code replaces the cached list. Other codes and
                            // network failures keep the previous value, which is null on first
                            // load.
                            dataBeanList = grantToMeUserBean.getData();
                        }
                    }

                    @Override
                    public void onFailure(String string) {

                    }
                });
    }

    private void getAuthorizeSeal(String fromId) {
        // The loading dialog shown here is hidden in both the success and the failure callback.
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("fromId", fromId);
        HttpUtil.getAsyncPostBodyWithCommonHeads(getContext(), OkHttpConfig.BASE_URL + OkHttpConfig.GRANT_TO_ME_SEAL, params, MySealListBean.class, new NetCallBack<MySealListBean>() {
            @Override
            public void onSucceed(MySealListBean mySealListBean) {
                hideLoading();
                String stautsCode = mySealListBean.getCode();
                if (TextUtils.equals(OkHttpStatuCode.SUCCESS, stautsCode)) {
                    List<MySealListBean.DataBean> sealBeanList = mySealListBean.getData();
                    // Null data shows the empty view and returns before setData, so the grid keeps
                    // whatever it held. An empty list also shows the empty view but still goes on
                    // to clear the grid.
                    if (sealBeanList == null) {
                        llNoData.setVisibility(View.VISIBLE);
                        return;
                    } else if (sealBeanList.size() > 0) {
                        llNoData.setVisibility(View.GONE);
                    }else {
                        llNoData.setVisibility(View.VISIBLE);
                    }

                    showChooseSealAuthSealAdapter.setData(sealBeanList);
                } else {
                    // On a non-success code the empty view is shown, but the grid is left
                    // unchanged.
                    llNoData.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String string) {
                hideLoading();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_authorize_seal;
    }

    /**
     * Stores vPItem under AppConstant.VP_ITEM. Fragment arguments survive recreation, so initView
     * can still read the value after the system rebuilds the fragment.
     */
    public static AuthorizeSealFragment newInstance(String vPItem) {
        AuthorizeSealFragment fragment = new AuthorizeSealFragment();
        Bundle bundle = new Bundle();
        bundle.putString(AppConstant.VP_ITEM,vPItem);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.tv_choose_signer) {
            showDialog();
        }
    }

    private void showDialog() {
        // If the signer list has not loaded yet, or its request failed, the tap is ignored.
        if (dataBeanList != null) {
            ChooseSignerDialog.showSignDialog(getContext(), dataBeanList, new ChooseSignerDialog.ChooseSignerListener() {
                @Override
                public void OnItemClick(String id) {
                    getGrantToMeSeal(id);
                }
            });
        }
    }

    /**
     * Reloads the grid for the chosen signer. Unlike getAuthorizeSeal, it shows no loading dialog.
     * llNoData shows when the signer has no seal. Failures and non-success codes leave the grid
     * unchanged.
     */
    private void getGrantToMeSeal(String fromId) {
        Map<String, String> params = new HashMap<>();
        params.put("fromId", fromId);
        HttpUtil.getAsyncPostBodyWithCommonHeads(getContext(), OkHttpConfig.BASE_URL + OkHttpConfig.GRANT_TO_ME_SEAL, params, MySealListBean.class, new NetCallBack<MySealListBean>() {
            @Override
            public void onSucceed(MySealListBean mySealListBean) {
                String stautsCode = mySealListBean.getCode();
                if (TextUtils.equals(OkHttpStatuCode.SUCCESS, stautsCode)) {
                    showChooseSealAuthSealAdapter.setData(mySealListBean.getData());
                    llNoData.setVisibility(mySealListBean.getData() == null || mySealListBean.getData().isEmpty() ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onFailure(String string) {

            }
        });
    }
}
