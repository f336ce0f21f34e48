/*
 * Shows one status-filtered list of contracts, ten per page, and opens a tapped contract as a PDF
 * once both storage permissions are granted. The launcher passes theme, account, time and list
 * type as extras. initData turns the type into the title and loads page 1. Pull-to-refresh,
 * load-more and a REFRESH_CONTRACT_LIST event all go through getListData, which replaces or
 * appends to mCacheListBeans. CURRENT_PAGE and totalPage are shared by these paths: load-more
 * advances the page before asking, and a failed load-more steps it back.
 */
package com.evtelin.signature.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.evtelin.signature.R;
import com.evtelin.signature.adapter.ContractListAdapter;
import com.evtelin.signature.bean.ContractListBean;
import com.evtelin.signature.bean.MessageEvent;
import com.evtelin.signature.constant.AppConstant;
import com.evtelin.signature.httptemporary.HttpUtil;
import com.evtelin.signature.httptemporary.NetCallBack;
import com.evtelin.signature.httptemporary.OkHttpConfig;
import com.evtelin.signature.httptemporary.OkHttpStatuCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * desc:合同列表页面
 * 分为全部
 * 待我签
 * 他人待签
 * 已完成
 * 已拒绝
 * 已逾期
 * 已撤销
 * 草稿箱
 */
public class ContractListActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener,
        OnLoadMoreListener {

    /**
     * 1-based number of the page last requested; refresh and the refresh event reset it to 1, and
     * load-more raises it before sending.
     */
    private int CURRENT_PAGE=1;
    private TextView tvTitle;
    private SmartRefreshLayout srLayout;
    private RecyclerView rv;
    private ContractListAdapter contractListAdapter;

    //传值用到的变量
    private String contractFormatTime;
    /**
     * Sent to the server as the status filter and also used to pick the title; read from the
     * CONTRACT_LIST_TYPE extra.
     */
    private String contractListType;
    private String contractFromAccount;
    private String contractTheme;
    /**
     * Page count from the last successful reply with a non-zero total. It stays 0 until then, so
     * load-more sends nothing before a first load succeeds.
     */
    private int totalPage;
    /**
     * Rows loaded so far across all requested pages, handed whole to the adapter after each
     * change; a refresh clears it before adding page 1.
     */
    private List<ContractListBean.DataBean.ListBean> mCacheListBeans=new ArrayList<>();
    private LinearLayout llNoDataContainer;
    /**
     * Rows per page, sent as limit and also used to derive totalPage, so both must agree.
     */
    private static final int PAGE_SIZE=10;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contract_list;
    }

    @Override
    protected void initView() {
        // In this class only getListData's callbacks hide this indicator, so it stays up until the
        // first reply arrives.
        showLoading();
        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_contract_List_title);
        srLayout = findViewById(R.id.srl_contract_list);
        rv = findViewById(R.id.rv_contract_list);
        contractListAdapter = new ContractListAdapter(this);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(contractListAdapter);
        srLayout.setOnLoadMoreListener(this);
        srLayout.setOnRefreshListener(this);
        llNoDataContainer = findViewById(R.id.ll_no_data_container);
        contractListAdapter.setmOnItemClickListener(new ContractListAdapter.OnClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onItemClick(ContractListBean.DataBean.ListBean bean) {
                // Created on the first tap and kept in the field for later taps.
                if(rxPermissions==null){
                    rxPermissions=new RxPermissions(ContractListActivity.this);
                }
                // The callback opens the PDF only when both permissions are granted; a denial does
                // nothing.
                rxPermissions.request(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(aBoolean -> {
                            if(aBoolean){
                                ShowPdfActivity.jumToShowPdfActivity(ContractListActivity.this, bean);
                            }
                        });
            }
        });
        // Registered here so RefreshData receives events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            contractListType = intent.getStringExtra("CONTRACT_LIST_TYPE");
            contractTheme = intent.getStringExtra("CONTRACT_THEME");
            contractFromAccount = intent.getStringExtra("CONTRACT_FROM_ACCOUNT");
            contractFormatTime = intent.getStringExtra(AppConstant.CONTRACT_FORMAT_TIME);
            // Maps the list type to the page title; an unknown type keeps the layout's title but
            // is still sent as the status filter.
            switch (contractListType) {
                case "myself":
                    tvTitle.setText(R.string.white_for_me_sign);
                    break;
                case "other":
                    tvTitle.setText(R.string.white_for_other_sign);
                    break;
                case "finish":
                    tvTitle.setText(R.string.had_finish);
                    break;
                case "refuse":
                    tvTitle.setText(R.string.had_refuse_sign);
                    break;
                case "expiry":
                    tvTitle.setText(R.string.had_overdue);
                    break;
                case "draft":
                    tvTitle.setText(R.string.draft_box);
                    break;
                case "all":
                    tvTitle.setText(R.string.all_contract);
                    break;
                case "revoke":
                    tvTitle.setText(R.string.has_revoke);
                    break;
                default:break;
            }
            // The first load counts as a refresh, so it fills the list from page 1.
            getListData(String.valueOf(CURRENT_PAGE), String.valueOf(PAGE_SIZE), contractTheme, contractFromAccount,
                    contractFormatTime, contractListType, true);
        }
    }

    /**
     * Requests one page of contracts filtered by subject, account, start time (epoch ms) and
     * status. With isRefresh true the rows replace the cache; with false they are appended.
     */
    private void getListData(String currentPage,String limit,String subject,String toAccount
    ,String startTime,String status,final boolean isRefresh){
        // All six filters go into the body as strings; an extra that was never set is put in as a
        // null value.
        Map<String, String> map = new HashMap<>();
        map.put("currentPage",currentPage);
        map.put("limit",limit);
        map.put("subject",subject);
        map.put("toAccount",toAccount);
        map.put("startTime",startTime);
        map.put("status",status);
        HttpUtil.getAsyncPostBodyWithCommonHeads(this,OkHttpConfig.BASE_URL+OkHttpConfig.GET_CONTRACT,map, ContractListBean.class, new NetCallBack<ContractListBean>() {
            @Override
            public void onFailure(String msg) {
                hideLoading();
                srLayout.finishRefresh(false);
                srLayout.finishLoadMore(false);
                // A failed load-more gives its page back, so the next pull asks for it again.
                if(!isRefresh){
                    CURRENT_PAGE--;
                }
            }

            @Override
            public void onSucceed(ContractListBean object) {
                hideLoading();
                // Only a reply whose code equals OkHttpStatuCode.SUCCESS changes the list or the
                // empty view.
                boolean success=TextUtils.equals(OkHttpStatuCode.SUCCESS,object.getCode());
                // Every reply ends the pull. Any other response code leaves the list as it is,
                // and a load-more gives its page back.
                srLayout.finishRefresh(success);
                srLayout.finishLoadMore(success);
                if(!success&&!isRefresh){
                    CURRENT_PAGE--;
                }
                if(success){
                    // A reply with no data empties the cache and adapter and shows the empty view,
                    // leaving the refresh layout visible.
                    if(object.getData()==null) {
                        if(mCacheListBeans.size()>0){
                            mCacheListBeans.clear();
                        }
                        contractListAdapter.setData(mCacheListBeans);//清空List
                        llNoDataContainer.setVisibility(View.VISIBLE);
                        return;
                    }
                    // Treated as the count of matching rows across all pages, not just this one.
                    int total=Integer.valueOf(object.getData().getTotal());
                    // With zero rows the whole refresh layout is hidden and the cache is left as
                    // it was.
                    if(total==0){
                        llNoDataContainer.setVisibility(View.VISIBLE);
                        srLayout.setVisibility(View.GONE);
                        return;
                    }
                    llNoDataContainer.setVisibility(View.GONE);
                    srLayout.setVisibility(View.VISIBLE);
                    // Ceiling division: total 23 gives 2 full pages plus 1, so 3 pages, while
                    // total 20 gives exactly 2.
                    totalPage=total%PAGE_SIZE==0?total/PAGE_SIZE:total/PAGE_SIZE+1;
                    List<ContractListBean.DataBean.ListBean> list = object.getData().getList();
                    if(isRefresh){
                        if(mCacheListBeans.size()>0){
                            mCacheListBeans.clear();
                        }
                        mCacheListBeans.addAll(list);
                        contractListAdapter.setData(mCacheListBeans);
                    }else {//上拉加载更多操作
                        // Load-more appends this page after the rows already shown.
                        mCacheListBeans.addAll(list);
                        contractListAdapter.setData(mCacheListBeans);
                    }
                }
            }
        });
    }

    /**
     * Puts the four filters under the same keys that initData reads back.
     */
    public static void jumpToContractListActivity(Context context, String contractTheme, String contractFromAccount, String contractFormatTime, String contractListType) {
        Intent intent = new Intent(context, ContractListActivity.class);
        intent.putExtra("CONTRACT_THEME", contractTheme);
        intent.putExtra("CONTRACT_FROM_ACCOUNT", contractFromAccount);
        intent.putExtra(AppConstant.CONTRACT_FORMAT_TIME, contractFormatTime);
        intent.putExtra("CONTRACT_LIST_TYPE", contractListType);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

        Log.i("SIGN", "总页数：" + totalPage);
        // The page is advanced before the check. With totalPage 3 and page 3 loaded, the next pull
        // makes it 4, and no request is sent.
        CURRENT_PAGE++;

        if (CURRENT_PAGE <= totalPage) {
            getListData(String.valueOf(CURRENT_PAGE), String.valueOf(PAGE_SIZE), contractTheme, contractFromAccount, contractFormatTime, contractListType, false);
        } else {
            // With no request sent, the footer closes after 1000 ms. CURRENT_PAGE stays past
            // totalPage until a refresh resets it.
            srLayout.finishLoadMore(1000);
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Refresh restarts at page 1 and replaces the cache rather than appending.
        CURRENT_PAGE = 1;
        getListData(String.valueOf(CURRENT_PAGE), String.valueOf(PAGE_SIZE), contractTheme, contractFromAccount, contractFormatTime, contractListType, true);
    }

    RxPermissions rxPermissions;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RefreshData(MessageEvent messageEvent){
        if(messageEvent!=null&&TextUtils.equals("REFRESH_CONTRACT_LIST",messageEvent.getMessageType())){
            if(TextUtils.isEmpty(contractListType)){
                return;
            }
            CURRENT_PAGE = 1;
            getListData("1", String.valueOf(PAGE_SIZE), contractTheme, contractFromAccount, contractFormatTime, contractListType, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
