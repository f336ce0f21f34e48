/*
 * Base for the app's fragments. onCreateView inflates the subclass's layout and then calls
 * initView before initData, so the data loading can use views that are already bound. It also
 * provides a shared loading dialog that is created on first use, plus helpers that read and write
 * login and user fields through SpManager.
 */
package com.evtelin.signature.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtelin.signature.util.SpManager;
import com.evtelin.signature.view.dialog.LoadingDialog;

public abstract class BaseFragment extends Fragment {

    /**
     * Created on the first showLoading call and reused after that. hideLoading does nothing before
     * the dialog exists.
     */
    private LoadingDialog loadingDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i("SIGN", "==================" + getClass().getName());
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view);
        // Runs on every view creation, so subclasses reload their data each time the view is
        // rebuilt.
        initData();
        return view;
    }

    public void saveLoginToken(String token) {
        SpManager.getInstance(getContext()).put(SpManager.SpKey.LOGIN_TOKEN, token);
    }

    public String geLoginToken() {
        return (String) SpManager.getInstance(getContext()).get(SpManager.SpKey.LOGIN_TOKEN, "");
    }

    public void saveHasLogin(boolean isLogin) {
        SpManager.getInstance(getContext()).put(SpManager.SpKey.IS_LOGIN, isLogin);
    }

    public String getUserInfoName(String type) {
        return (String) SpManager.getInstance(getContext()).get(type, "");
    }


    /**
     * Clears each user key by writing an empty string over it rather than removing it. The login
     * token and IS_LOGIN are left as they are.
     */
    public void deleteUserInfo() {
        SpManager.getInstance(getContext()).put(SpManager.SpKey.USER_INFO_USER_ACCOUNT, "");
        SpManager.getInstance(getContext()).put(SpManager.SpKey.USER_TEL, "");
        SpManager.getInstance(getContext()).put(SpManager.SpKey.USER_EMAIL, "");
        SpManager.getInstance(getContext()).put(SpManager.SpKey.USER_ID, "");
        SpManager.getInstance(getContext()).put(SpManager.SpKey.USER_ACCOUNT, "");
        SpManager.getInstance(getContext()).put(SpManager.SpKey.USER_NAME, "");
        SpManager.getInstance(getContext()).put(SpManager.SpKey.USER_TYPE, "");
    }

    public void showLoading(){
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        // This guard means repeated showLoading calls still show only a single dialog.
        if (!loadingDialog.isShowing()){
            loadingDialog.show();
        }
    }

    public void hideLoading(){
        if (loadingDialog!=null&&loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    public abstract void initView(View view);

    public abstract void initData();

    public abstract int getLayoutId();
}
