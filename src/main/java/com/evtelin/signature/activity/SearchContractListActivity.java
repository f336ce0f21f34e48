package com.evtelin.signature.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.evtelin.signature.R;
import com.evtelin.signature.bean.SearchContractListBean;
import com.evtelin.signature.httptemporary.HttpUtil;
import com.evtelin.signature.httptemporary.NetCallBack;
import com.evtelin.signature.httptemporary.OkHttpConfig;
import com.evtelin.signature.httptemporary.OkHttpStatuCode;
import com.evtelin.signature.util.ShowTipUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests the first page of contracts using the filters from the intent. The outcome is reported
 * only as a tip.
 */
public class SearchContractListActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_list;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        Intent i = getIntent();
        if (i != null) {
            String theme = i.getStringExtra("CONTRACT_THEME");
            String mobile = i.getStringExtra("CONTRACT_SINGER_MOBILE");
            String startTime = i.getStringExtra("CONTRACT_SIGN_START_TIME");
            String signState = i.getStringExtra("CONTRACT_SIGN_STATE");
            // Through the parameter order, "10" goes to "limit" and "1" goes to "currentPage".
            getContractList(theme, mobile, startTime, signState, "10", "1");
        }
    }

    private void getContractList(String theme, String mobile, String startTime, String signState,
                                 String dataNum, String pageCount) {
        // Start time kept so the success log shows the round trip in milliseconds.
        final long start = System.currentTimeMillis();
        Map<String, String> headsMap = new HashMap<>();
        // The login token is sent as an explicit "X-token" header, because this call uses
        // getAsyncPostBodyHeaders rather than the common-heads variant.
        headsMap.put("X-token", geLoginToken());
        Map<String, String> contentsMap = new HashMap<>();
        contentsMap.put("subject", theme);
        contentsMap.put("toAccount", mobile);
        contentsMap.put("startTime", startTime);
        contentsMap.put("status", signState);

        contentsMap.put("limit", dataNum);
        contentsMap.put("currentPage", pageCount);
        HttpUtil.getAsyncPostBodyHeaders(this, OkHttpConfig.BASE_URL + OkHttpConfig.GET_CONTRACT,
                contentsMap, headsMap,
                SearchContractListBean.class, new NetCallBack<SearchContractListBean>() {
                    @Override
                    public void onSucceed(SearchContractListBean data) {
                        if (TextUtils.equals(OkHttpStatuCode.SUCCESS, data.getCode())) {
                            Log.i("SIGN", "=====" + (System.currentTimeMillis() - start));
                            ShowTipUtil.showTip(SearchContractListActivity.this, "获取合同列表成功",
                                    ShowTipUtil.SHORT_TIME);
                        } else {
                            // A non-success code shows the server's own message.
                            ShowTipUtil.showTip(SearchContractListActivity.this, data.getMessage(),
                                    ShowTipUtil.SHORT_TIME);
                        }

                    }

                    @Override
                    public void onFailure(String msg) {
                        // Transport failures always show the generic network error, not msg.
                        ShowTipUtil.showTip(SearchContractListActivity.this, getResources().getString(R.string.net_work_error),
                                ShowTipUtil.SHORT_TIME);
                    }
                });
    }

    /**
     * Extra keys must match the ones initData reads.
     */
    public static void jumpToSearchContractListActivity(Context from, String theme, String mobile, String startTime, String signState) {
        Intent i = new Intent(from, SearchContractListActivity.class);
        i.putExtra("CONTRACT_THEME", theme);
        i.putExtra("CONTRACT_SINGER_MOBILE", mobile);
        i.putExtra("CONTRACT_SIGN_START_TIME", startTime);
        i.putExtra("CONTRACT_SIGN_STATE", signState);
        from.startActivity(i);
    }
}
