/*
 * Shows one contract for viewing and signing. initData builds one ShowPdfFragment per file, tagged
 * with its index as a string, and chooses which action buttons appear from the contract's status
 * and isSend. The seal panel holds my-seal and authorized-seal pages built for the current file's
 * tag. An ADD_SEAL event turns the next finish() into a panel close. Signing gathers each file
 * page's SignatureListBean and requires at least one seal. It then reads the user's sign settings,
 * runs SignInputDialog when a check is enabled, posts the JSON body, and on success broadcasts
 * list and count refreshes and closes.
 */
package com.evtelin.signature.activity;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelin.signature.R;
import com.evtelin.signature.adapter.ShowPdfAdapter;
import com.evtelin.signature.adapter.ShowSealAdapter;
import com.evtelin.signature.bean.CommonBean;
import com.evtelin.signature.bean.ContractListBean;
import com.evtelin.signature.bean.MessageEvent;
import com.evtelin.signature.bean.PostSignBean;
import com.evtelin.signature.bean.SystemSettingBean;
import com.evtelin.signature.constant.AppConstant;
import com.evtelin.signature.fragment.AuthorizeSealFragment;
import com.evtelin.signature.fragment.MySealFragment;
import com.evtelin.signature.fragment.ShowPdfFragment;
import com.evtelin.signature.httptemporary.HttpUtil;
import com.evtelin.signature.httptemporary.NetCallBack;
import com.evtelin.signature.httptemporary.OkHttpConfig;
import com.evtelin.signature.httptemporary.OkHttpStatuCode;
import com.evtelin.signature.util.ShowTipUtil;
import com.evtelin.signature.view.dialog.SignInputDialog;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 合同查看与签署：每个文件一页 ShowPdfFragment（标签 = 下标），印章面板，签署、详情、撤销/拒签。
 */
public class ShowPdfActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in initData from the intent; if it is null there, the activity finishes before any page
     * is built.
     */
    private ContractListBean.DataBean.ListBean contractBean;
    private ViewPager vpPdf, vpSeal;
    private TabLayout tlSeal;
    private LinearLayout llSealPanel;
    private TextView tvDeleteSeal;
    /**
     * Holds one ShowPdfFragment per file, in file-list order; a fragment's index here is also its
     * tag and its ViewPager position.
     */
    private List<Fragment> pdfFragments = new ArrayList<>();
    /**
     * The tag the seal pages were last built for. It is null until the panel is first opened, so
     * the first open always builds them.
     */
    private String sealTag;
    private boolean deleteMode;
    /**
     * 印章页选中后会 post ADD_SEAL 再 finish 宿主；此标记让紧随其后的 finish 只关闭面板。
     */
    private boolean sealPicked;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_show_pdf;
    }

    @Override
    protected void initView() {
        vpPdf = (ViewPager) findViewById(R.id.vp_show_pdf);
        vpSeal = (ViewPager) findViewById(R.id.vp_seal);
        tlSeal = (TabLayout) findViewById(R.id.tl_seal);
        llSealPanel = (LinearLayout) findViewById(R.id.ll_seal_panel);
        tvDeleteSeal = (TextView) findViewById(R.id.tv_delete_seal);
        int[] ids = {R.id.iv_back, R.id.tv_contract_detail, R.id.tv_revoke_or_refuse, R.id.tv_choose_seal,
                R.id.tv_sign, R.id.tv_delete_seal};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
        // Registered here and unregistered in onDestroy, so ADD_SEAL events are caught for the
        // whole life of the screen.
        EventBus.getDefault().register(this);
    }

    /**
     * Uses vpPdf and llSealPanel from initView, so initView must have run first.
     */
    @Override
    protected void initData() {
        contractBean = (ContractListBean.DataBean.ListBean) getIntent().getSerializableExtra(AppConstant.CONTRACT_ITEM_BEAN);
        if (contractBean == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_pdf_title)).setText(contractBean.getSubject());
        int status = contractBean.getStatus();
        List<String> titles = new ArrayList<>();
        List<ContractListBean.DataBean.ListBean.FileListBean> files = contractBean.getFileList();
        // A null file list gives no pages, because the loop condition checks it on each pass.
        for (int i = 0; files != null && i < files.size(); i++) {
            ContractListBean.DataBean.ListBean.FileListBean file = files.get(i);
            // A fresh ArrayList is built for each file, so a file with null locations still passes
            // an empty list.
            ArrayList<ContractListBean.DataBean.ListBean.FileListBean.LocationsBean> locations = new ArrayList<>();
            if (file.getLocations() != null) {
                locations.addAll(file.getLocations());
            }
            // The page index as a string becomes the fragment's tag, which the seal panel later
            // matches.
            pdfFragments.add(ShowPdfFragment.newInstance(status, contractBean.getIsLocation(), locations, file.getPath(),
                    file.getId(), contractBean.getSignBaseId(), file.getName(), String.valueOf(i)));
            titles.add(file.getName());
        }
        ShowPdfAdapter pdfAdapter = new ShowPdfAdapter(getSupportFragmentManager());
        // 保留全部文件页，签署时每个文件的印章都还在
        vpPdf.setOffscreenPageLimit(Math.max(1, pdfFragments.size()));
        vpPdf.setAdapter(pdfAdapter);
        pdfAdapter.setData(titles, pdfFragments);
        // Switching files hides the panel, because its seal pages are bound to the previous file's
        // tag.
        vpPdf.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                llSealPanel.setVisibility(View.GONE);
            }
        });
        TabLayout tlPdf = (TabLayout) findViewById(R.id.tl_pdf_file);
        tlPdf.setupWithViewPager(vpPdf);
        // The file tabs show only when there is more than one file.
        tlPdf.setVisibility(pdfFragments.size() > 1 ? View.VISIBLE : View.GONE);

        // Only status 7 shows the seal and sign buttons; for any other status they keep the
        // visibility set in the layout.
        if (status == 7) {
            findViewById(R.id.tv_choose_seal).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_sign).setVisibility(View.VISIBLE);
        }
        TextView tvRevokeOrRefuse = (TextView) findViewById(R.id.tv_revoke_or_refuse);
        // isSend 1 with status 6 or 7 offers revoke; otherwise status 7 alone offers refuse.
        // onClick casts the tag set here to String and passes it on, so both constants must be
        // Strings.
        if (contractBean.getIsSend() == 1 && (status == 6 || status == 7)) {
            tvRevokeOrRefuse.setText(R.string.revoke);
            tvRevokeOrRefuse.setTag(AppConstant.REVOKE_CONTRACT);
            tvRevokeOrRefuse.setVisibility(View.VISIBLE);
        } else if (status == 7) {
            tvRevokeOrRefuse.setText(R.string.refuse);
            tvRevokeOrRefuse.setTag(AppConstant.REFUSE_CONTRACT);
            tvRevokeOrRefuse.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the bean into the intent under CONTRACT_ITEM_BEAN, the key initData reads.
     */
    public static void jumToShowPdfActivity(Context context, ContractListBean.DataBean.ListBean bean) {
        Intent intent = new Intent(context, ShowPdfActivity.class);
        intent.putExtra(AppConstant.CONTRACT_ITEM_BEAN, bean);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Goes through onBackPressed so that an open seal panel closes before the screen
                // does.
                onBackPressed();
                break;
            case R.id.tv_contract_detail:
                ContractDetailActivity.jumpToContractDetailActivity(this, contractBean);
                break;
            case R.id.tv_revoke_or_refuse:
                RevokeOrRefuseContractActivity.jumpToRevokeContractActivity(this, contractBean.getSignBaseId(),
                        (String) v.getTag());
                break;
            case R.id.tv_choose_seal:
                if (llSealPanel.getVisibility() == View.VISIBLE) {
                    llSealPanel.setVisibility(View.GONE);
                } else {
                    showSealPanel();
                }
                break;
            case R.id.tv_delete_seal:
                // Each tap flips delete mode, switches the label between cancel and delete, and
                // tells subscribers to show or hide their delete icons.
                deleteMode = !deleteMode;
                tvDeleteSeal.setText(deleteMode ? R.string.lo_cancel : R.string.lo_delete);
                EventBus.getDefault().post(new MessageEvent(deleteMode ? AppConstant.SHOW_DELETE_ICON : AppConstant.HIDE_DELETE_ICON));
                break;
            case R.id.tv_sign:
                sign();
                break;
            default:
                break;
        }
    }

    /**
     * 印章页的 VP_ITEM 必须等于当前文件页的 pdf_tag；切换文件后重建印章页。
     */
    private void showSealPanel() {
        // The current pager position, as a string, matches the tag given to that file's
        // ShowPdfFragment in initData.
        String tag = String.valueOf(vpPdf.getCurrentItem());
        // Opening the panel again on the same file reuses its pages; on a different file the pages
        // are rebuilt and delete mode is cleared. Example: open on file 0, swipe to file 1 and
        // open again; tag "1" differs from "0", so a new adapter with pages tagged "1" replaces
        // the old one.
        if (!TextUtils.equals(tag, sealTag)) {
            sealTag = tag;
            deleteMode = false;
            tvDeleteSeal.setText(R.string.lo_delete);
            ShowSealAdapter sealAdapter = new ShowSealAdapter(getSupportFragmentManager());
            vpSeal.setAdapter(sealAdapter);
            sealAdapter.setData(Arrays.asList(getString(R.string.my_seal), getString(R.string.authorize_seal)),
                    Arrays.<Fragment>asList(MySealFragment.newInstance(tag), AuthorizeSealFragment.newInstance(tag)));
            tlSeal.setupWithViewPager(vpSeal);
        }
        llSealPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Sends nothing unless every file page returns a signature bean and there is at least one seal
     * across all files.
     */
    private void sign() {
        final List<PostSignBean.SignatureListBean> list = new ArrayList<>();
        int sealCount = 0;
        for (Fragment fragment : pdfFragments) {
            PostSignBean.SignatureListBean bean = ((ShowPdfFragment) fragment).getSignatureListBean();
            // A null bean from any page abandons signing here without a tip.
            if (bean == null) {
                return;
            }
            // Counts seals across all files, so files with 0 and 2 seals give 2 and signing goes
            // on; each bean's seal list must be non-null for the size call.
            sealCount += bean.getSignSealList().size();
            list.add(bean);
        }
        if (sealCount == 0) {
            ShowTipUtil.showTip(this, getString(R.string.please_input_valid_seal), ShowTipUtil.SHORT_TIME);
            return;
        }
        llSealPanel.setVisibility(View.GONE);
        // 按用户的签署设置校验密码/短信，都未开启时直接提交
        HttpUtil.getAsyncGETHeaders(this, OkHttpConfig.BASE_URL + OkHttpConfig.GET_SYSTEM_CONFIG, SystemSettingBean.class,
                new NetCallBack<SystemSettingBean>() {
                    @Override
                    public void onSucceed(SystemSettingBean result) {
                        // A non-success code or missing data ends the flow silently, and nothing
                        // is submitted.
                        if (!TextUtils.equals(OkHttpStatuCode.SUCCESS, result.getCode()) || result.getData() == null) {
                            return;
                        }
                        String isSignSms = result.getData().getIsSignSms();
                        String isSignPwd = result.getData().getIsSignPwd();
                        // Submits at once only when neither the SMS setting nor the password
                        // setting matches its enabled constant; otherwise the dialog asks for the
                        // enabled checks and submits on success.
                        if (!TextUtils.equals(isSignSms, AppConstant.HAS_SET_SIGN_SMS)
                                && !TextUtils.equals(isSignPwd, AppConstant.HAS_SET_SIGN_PASSWORD)) {
                            submitSign(list);
                            return;
                        }
                        SignInputDialog.getInstance().showCommonInputDialog(ShowPdfActivity.this, isSignSms, isSignPwd,
                                new SignInputDialog.OnSignCallBackListener() {
                                    @Override
                                    public void onSuccess() {
                                        submitSign(list);
                                    }

                                    @Override
                                    public void onFail() {
                                        // 服务器信息已由 HttpUtil 提示
                                    }
                                });
                    }

                    // A failed settings request leaves the screen as it is, with nothing
                    // submitted.
                    @Override
                    public void onFailure(String msg) {
                    }
                });
    }

    /**
     * Sends signBaseId and the per-file lists as a Gson JSON body; the loader stays up until the
     * response arrives.
     */
    private void submitSign(List<PostSignBean.SignatureListBean> list) {
        PostSignBean postSignBean = new PostSignBean();
        postSignBean.setSignBaseId(contractBean.getSignBaseId());
        postSignBean.setSignatureList(list);
        showLoading();
        HttpUtil.getAsyncPostBodyWithCommonHeadsArray(this, OkHttpConfig.BASE_URL + OkHttpConfig.SUBMIT_SIGN,
                new Gson().toJson(postSignBean), CommonBean.class, new NetCallBack<CommonBean>() {
                    @Override
                    public void onSucceed(CommonBean result) {
                        hideLoading();
                        // Only a success code closes the screen; any other code just hides the
                        // loader and keeps the page open.
                        if (TextUtils.equals(OkHttpStatuCode.SUCCESS, result.code)) {
                            ShowTipUtil.showTip(ShowPdfActivity.this, getString(R.string.sign_success), ShowTipUtil.SHORT_TIME);
                            EventBus.getDefault().post(new MessageEvent(AppConstant.REFRESH_CONTRACT_LIST));
                            EventBus.getDefault().post(new MessageEvent(AppConstant.REFRESH_CONTRACT_QUANTITY));
                            // super.finish() skips the overridden finish, so a pending sealPicked
                            // flag cannot turn this close into a panel hide.
                            ShowPdfActivity.super.finish();
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        hideLoading();
                    }
                });
    }

    /**
     * Runs on the main thread for every MessageEvent, but only ADD_SEAL sets the flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSealPicked(MessageEvent event) {
        if (event != null && TextUtils.equals(AppConstant.ADD_SEAL, event.getMessageType())) {
            sealPicked = true;
        }
    }

    @Override
    public void finish() {
        // The flag covers a single finish call: it is cleared and the panel hidden, so a later
        // finish closes the activity normally.
        if (sealPicked) {
            sealPicked = false;
            llSealPanel.setVisibility(View.GONE);
            return;
        }
        super.finish();
    }

    /**
     * Back first closes an open seal panel; a second back leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (llSealPanel.getVisibility() == View.VISIBLE) {
            llSealPanel.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
