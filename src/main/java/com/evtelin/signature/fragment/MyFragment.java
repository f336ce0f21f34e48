/*
 * Profile screen that shows the account name, or the phone number when no name is stored, and
 * routes taps to information management, contacts, system settings, cache clearing and logout.
 * Cache clearing first asks for both storage permissions through an RxPermissions field that is
 * created lazily. Logout first shows a confirmation dialog. After the user confirms, it sends a
 * logout request without waiting for the reply, opens the login screen, clears the stored login
 * flag and user info, and then closes the other activities.
 */
package com.evtelin.signature.fragment;

import android.Manifest;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.evtelin.signature.ActivityManager;
import com.evtelin.signature.R;
import com.evtelin.signature.activity.ContactsListActivity;
import com.evtelin.signature.activity.InformationManagerActivity;
import com.evtelin.signature.activity.LoginActivity;
import com.evtelin.signature.activity.SystemSettingActivity;
import com.evtelin.signature.bean.LogOutBean;
import com.evtelin.signature.httptemporary.HttpUtil;
import com.evtelin.signature.httptemporary.NetCallBack;
import com.evtelin.signature.httptemporary.OkHttpConfig;
import com.evtelin.signature.util.FileUtil;
import com.evtelin.signature.util.ShowTipUtil;
import com.evtelin.signature.util.SpManager;
import com.evtelin.signature.view.dialog.ExitDialog;

import java.util.HashMap;
import java.util.Map;

public class MyFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout llImformationManager;
    private LinearLayout llConnectPerson;
    private LinearLayout llSystemSetting;
    private LinearLayout llClearCache;
    private LinearLayout llExit;

    /**
     * Created on the first cache-clear tap and reused after that.
     */
    private RxPermissions rxPermissions;
    public static MyFragment newInstance() {
        return new MyFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    public void initView(View view) {
        llImformationManager = view.findViewById(R.id.ll_my_information_manager);
        llConnectPerson = view.findViewById(R.id.ll_my_connect_person);
        llSystemSetting = view.findViewById(R.id.ll_my_system_setting);
        llClearCache = view.findViewById(R.id.ll_my_clear_cache);
        TextView tvUserAccount=view.findViewById(R.id.tv_userAccount);
        String name=getUserInfoName(SpManager.SpKey.USER_NAME);
        // Shows the stored name unless it is empty or the literal text "null", in which case the
        // phone number is used.
        if(!TextUtils.isEmpty(name)&&!TextUtils.equals(name,"null")){
            tvUserAccount.setText(name);
        }else {
            tvUserAccount.setText(getUserInfoName(SpManager.SpKey.USER_TEL));
        }
        //信息管理界面
        llImformationManager.setOnClickListener(this);
        //联系人界面
        llConnectPerson.setOnClickListener(this);
        //系统设置界面
        llSystemSetting.setOnClickListener(this);
        //清除缓存
        llClearCache.setOnClickListener(this);

        llExit = view.findViewById(R.id.ll_exit);
        llExit.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_my_information_manager:
                //信息管理界面
                InformationManagerActivity.jumpToInformationManagerActivity(getContext());
                break;
            case R.id.ll_my_connect_person:
                //联系人界面
                ContactsListActivity.jumpToContactsActivity(getContext());
                break;
            case R.id.ll_my_system_setting:
                //系统设置界面
                SystemSettingActivity.jumToSystemSettingActivity(getContext());
                break;
            case R.id.ll_my_clear_cache:
                //清除缓存
                if(rxPermissions==null){
                    rxPermissions=new RxPermissions(MyFragment.this);
                }
                // Only the two storage permissions are requested here, not the camera. clearCaches
                // and the success tip run only when both are granted.
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(r->{
                           if(r){
                               FileUtil.clearCaches();
                               ShowTipUtil.showTip(getContext(),getResources().getString(R.string.clear_success),ShowTipUtil.SHORT_TIME);
                           }
                        });
                break;
            case R.id.ll_exit:
                //退出
                ExitDialog.showExitDialog(getContext(), new ExitDialog.OnExitListener() {
                    @Override
                    public void exit() {
                        //不管服务器返回登出是否成功
                        logOutFromService();
                        // The login screen is started before the stored state is cleared and
                        // before the other activities are closed, so the user never lands on an
                        // empty task.
                        LoginActivity.jumpToLoginActivity(getContext());
                        saveHasLogin(false);
                        deleteUserInfo();
                        ActivityManager.getInstance().finishAllActivityWithOutLoginActivity();
                    }
                });


                break;
        }
    }


    /**
     * Both callbacks are empty, so neither success nor failure of the logout reaches the user or
     * changes any state. The request body is an empty map.
     */
    private void logOutFromService() {
        Map<String, String> params = new HashMap<>();
        HttpUtil.getAsyncPostBodyWithCommonHeads(getContext(), OkHttpConfig.BASE_URL + OkHttpConfig.LOGOUT, params, LogOutBean.class, new NetCallBack<LogOutBean>() {
            @Override
            public void onFailure(String message) {

            }

            @Override
            public void onSucceed(LogOutBean data) {
            }
        });
    }

}
