/*
 * Lists the user's seals from the server in a three-column grid, preceded by two fixed tiles that
 * open AddSealActivity and SignatureActivity. initData fetches the list through getMySeal, and
 * showUi puts the two tiles in front before handing the list to the adapter. Tapping a real seal
 * posts an ADD_SEAL event carrying that seal and the tab tag from newInstance, then finishes the
 * host activity. Deleting goes through a confirmation dialog, a delete request and a fresh fetch.
 * EventBus messages can refresh the list or show and hide the delete icons. The adapter is created
 * in initView and used by every callback, so those callbacks rely on initView having run.
 */
package com.evtelin.signature.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.evtelin.signature.R;
import com.evtelin.signature.activity.AddSealActivity;
import com.evtelin.signature.activity.SignatureActivity;
import com.evtelin.signature.adapter.ShowAllSealAdapter;
import com.evtelin.signature.bean.CommonBean;
import com.evtelin.signature.bean.MessageEvent;
import com.evtelin.signature.bean.MySealListBean;
import com.evtelin.signature.bean.SealBean;
import com.evtelin.signature.constant.AppConstant;
import com.evtelin.signature.httptemporary.HttpUtil;
import com.evtelin.signature.httptemporary.NetCallBack;
import com.evtelin.signature.httptemporary.OkHttpConfig;
import com.evtelin.signature.httptemporary.OkHttpStatuCode;
import com.evtelin.signature.view.dialog.DeleteSealDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MySealFragment extends BaseFragment {
    private ShowAllSealAdapter showAllSealAdapter;
    /**
     * Tab tag read from the arguments; it stays null when the fragment was made without
     * newInstance, and it is copied onto each chosen SealBean.
     */
    private String vpItem;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_seal;
    }

    @Override
    public void initData() {
        getMySeal();
    }

    @Override
    public void initView(View view) {
        RecyclerView rvSeal = (RecyclerView) view.findViewById(R.id.rv_mySeal);
        rvSeal.setLayoutManager(new GridLayoutManager(getContext(), 3));
        showAllSealAdapter = new ShowAllSealAdapter(getContext());
        rvSeal.setAdapter(showAllSealAdapter);

        Bundle bundle = getArguments();
        if (bundle != null) {
            vpItem = bundle.getString(AppConstant.VP_ITEM);
        }
        showAllSealAdapter.setmOnSealClickListener(new ShowAllSealAdapter.OnSealClickListener() {
            @Override
            public void onItemClick(int status, String sealId, String sealUrl) {
                // The same statuses, -1000 and -2000, are set on the two leading tiles in showUi.
                if (status == AppConstant.ADD_SEAL_STATUS) {
                    AddSealActivity.jumpToAddSealActivity(getContext());
                } else if (status == AppConstant.ADD_DRAW_SEAL_STATUS) {
                    SignatureActivity.jumpToSignatureActivity(getContext());
                } else {
                    // Any other status is a real seal: its id, url and the tab tag travel in the
                    // event, and finishing the activity returns to the screen that receives it.
                    SealBean sealBean = new SealBean();
                    sealBean.setId(sealId);
                    sealBean.setUr(sealUrl);
                    sealBean.setTag(vpItem);
                    MessageEvent messageEvent = new MessageEvent(AppConstant.ADD_SEAL);
                    messageEvent.setSealBean(sealBean);
                    EventBus.getDefault().post(messageEvent);
                    getActivity().finish();
                }
            }

            @Override
            public void onItemDelete(String sealId) {
                // The delete request is sent only after the user confirms in the dialog;
                // cancelling does nothing.
                DeleteSealDialog.showDeleteSealDialog(getContext(), new DeleteSealDialog.OnDeleteSealListener() {
                    @Override
                    public void onDeleteSeal() {
                        deleteSeal(sealId);
                    }
                });
            }
        });
        // Paired with unregister in onDestroy. EventBus throws if the same subscriber registers
        // twice, and initView runs again when the view is made again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    /**
     * Posts the seal id. On a SUCCESS code it keeps the delete icons visible and re-fetches so the
     * removed seal disappears; failures and other codes are dropped without feedback.
     */
    private void deleteSeal(String sealId) {
        Map<String, String> maps = new HashMap<>();
        maps.put("id", sealId);
        HttpUtil.getAsyncPostBodyWithCommonHeads(getContext(), OkHttpConfig.BASE_URL + OkHttpConfig.DELETE_SEAL, maps, CommonBean.class, new NetCallBack<CommonBean>() {
            @Override
            public void onSucceed(CommonBean response) {
                if (TextUtils.equals(OkHttpStatuCode.SUCCESS,response.code)){
                    showAllSealAdapter.showOrHideDeleteIcon(true);
                    getMySeal();
                }

            }

            @Override
            public void onFailure(String errorMessage) {

            }
        });
    }

    /**
     * Delivered on the main thread because each branch touches the adapter; unknown message types
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshSeal(MessageEvent event) {
        if (event != null) {
            String messageType = event.getMessageType();
            if (TextUtils.equals(AppConstant.REFRESH_MY_SEAL, messageType)) {
                getMySeal();
            } else if (TextUtils.equals(AppConstant.SHOW_DELETE_ICON, messageType)) {
                showAllSealAdapter.showOrHideDeleteIcon(true);
            } else if (TextUtils.equals(AppConstant.HIDE_DELETE_ICON, messageType)) {
                showAllSealAdapter.showOrHideDeleteIcon(false);
            }
        }
    }

    /**
     * Sends an empty body. The grid changes only on a SUCCESS code; otherwise the previous list
     * stays on screen.
     */
    private void getMySeal() {
        Map<String, String> maps = new HashMap<>();
        HttpUtil.getAsyncPostBodyWithCommonHeads(getContext(), OkHttpConfig.BASE_URL + OkHttpConfig.SEAL_MY_LIST, maps, MySealListBean.class, new NetCallBack<MySealListBean>() {
            @Override
            public void onSucceed(MySealListBean response) {
                if (TextUtils.equals(OkHttpStatuCode.SUCCESS, response.getCode())) {
                    List<MySealListBean.DataBean> data = response.getData();
                    showUi(data);
                }
            }

            @Override
            public void onFailure(String errorMessage) {

            }
        });
    }

    /**
     * A null list becomes empty, so the two action tiles are always shown. For example, 3 seals
     * from the server give 5 items: position 0 adds a seal, 1 draws a seal, 2 to 4 are the seals.
     * The tiles' path holds a drawable resource id as a string, not a URL.
     */
    private void showUi(List<MySealListBean.DataBean> data) {
        if (data == null) {
            data = new ArrayList<>();
        }
        MySealListBean.DataBean dataBean = new MySealListBean.DataBean();
        dataBean.setPath(R.drawable.ic_add_seal + "");
        dataBean.setStatus(AppConstant.ADD_SEAL_STATUS);
        dataBean.setSealName(getResources().getString(R.string.add_seal));
        // Inserting at 0 before inserting at 1 keeps the add tile first and the draw tile second.
        data.add(0, dataBean);

        MySealListBean.DataBean saveBean = new MySealListBean.DataBean();
        saveBean.setPath(R.drawable.ic_add_seal_draw + "");
        saveBean.setSealName(getResources().getString(R.string.add_draw_seal));
        saveBean.setStatus(AppConstant.ADD_DRAW_SEAL_STATUS);
        data.add(1, saveBean);
        showAllSealAdapter.setData(data);
    }

    /**
     * Stores the tag under VP_ITEM, where initView reads it into vpItem.
     */
    public static MySealFragment newInstance(String tag) {
        MySealFragment fragment = new MySealFragment();
        Bundle bundle = new Bundle();
        bundle.putString(AppConstant.VP_ITEM, tag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here, not when the view goes, keeps the fragment subscribed while its view
        // is rebuilt.
        EventBus.getDefault().unregister(this);
    }
}
