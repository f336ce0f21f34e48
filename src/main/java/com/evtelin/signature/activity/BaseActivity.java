/*
 * Base class for the app's screens. onCreate registers the activity with ActivityManager, sets the
 * window background and the layout, then calls initView and initData in that order. Because of
 * that order, subclasses can rely on views existing when their data loads. The class also wraps
 * SpManager for the login token, the login flag and the user profile fields. It owns a loading
 * dialog that is created lazily and dismissed in onDestroy.
 */
package com.evtelin.signature.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.evtelin.signature.ActivityManager;
import com.evtelin.signature.R;
import com.evtelin.signature.bean.LoginBean;
import com.evtelin.signature.util.SpManager;
import com.evtelin.signature.util.statubar.StatusBarUtil;
import com.evtelin.signature.view.dialog.LoadingDialog;

public abstract class BaseActivity extends AppCompatActivity {
    private LoadingDialog dialog;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //保存手机的actvity
        ActivityManager.getInstance().addActivity(this);
        //设置窗口背景
        getWindow().setBackgroundDrawableResource(R.color.main_bg);
        // setContentView must come before initView, whose findViewById calls depend on the
        // inflated layout.
        setContentView(getLayoutId());
        initView();initData();

    }
    /**
     * Makes the status bar translucent and asks for dark icons; when that request returns false it
     * falls back to a semi-transparent black bar colour.
     */
    public void setStatubar() {
        StatusBarUtil.setRootViewFitsSystemWindows(this,true);
        StatusBarUtil.setTranslucentStatus(this);
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            StatusBarUtil.setStatusBarColor(this,0x55000000);
        }
    }
    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();


    public void saveLoginToken(String token) {
        SpManager.getInstance(this).put(SpManager.SpKey.LOGIN_TOKEN, token);
    }

    public String geLoginToken() {
        // Returns an empty string when no token has been saved.
        return (String) SpManager.getInstance(this).get(SpManager.SpKey.LOGIN_TOKEN, "");
    }

    /**
     * 保存登录状态
     *
     * @param state
     */
    public void saveHasLogin(boolean state) {
        SpManager.getInstance(this).put(SpManager.SpKey.IS_LOGIN, state);
    }

    /**
     * 登录状态
     *
     * @return
     */
    public boolean hasLogin() {
        return (boolean) SpManager.getInstance(this).get(SpManager.SpKey.IS_LOGIN, false);
    }


    /**
     * Text fields are stored through String.valueOf, so a null field is saved as the text "null".
     * USER_TYPE and LEG_PERSON_NAME are stored as returned. If getData() or any put throws, the
     * exception is logged and the remaining writes are skipped, while values already written stay.
     */
    public void saveUserInfo(LoginBean loginBean) {
        if (loginBean!=null) {
            try{
                SpManager.getInstance(this).put(SpManager.SpKey.USER_INFO_USER_ACCOUNT, String.valueOf(loginBean.getData().getUserAccount()));
                SpManager.getInstance(this).put(SpManager.SpKey.USER_TEL, String.valueOf(loginBean.getData().getTel()));
                SpManager.getInstance(this).put(SpManager.SpKey.USER_EMAIL, String.valueOf(loginBean.getData().getMail()));
                SpManager.getInstance(this).put(SpManager.SpKey.USER_ID, String.valueOf(loginBean.getData().getUserId()));
                SpManager.getInstance(this).put(SpManager.SpKey.USER_ACCOUNT, String.valueOf(loginBean.getData().getUserAccount()));
                SpManager.getInstance(this).put(SpManager.SpKey.USER_NAME, String.valueOf(loginBean.getData().getName()));
                SpManager.getInstance(this).put(SpManager.SpKey.USER_NAME, String.valueOf(loginBean.getData().getName()));
                SpManager.getInstance(this).put(SpManager.SpKey.USER_TYPE, loginBean.getData().getType());
                SpManager.getInstance(this).put(SpManager.SpKey.LEG_PERSON_NAME,loginBean.getData().getLegalPersonName());
            }catch (Exception e){
                e.printStackTrace();
                Log.e("SIGN","==================");
            }

        }

    }


    /**
     * Resets the profile fields to empty strings and USER_TYPE to 0, which AddSealActivity treats
     * as the three-tab case. The token, the login flag and LEG_PERSON_NAME are left as they are.
     */
    public void deleteUserInfo() {
        SpManager.getInstance(this).put(SpManager.SpKey.USER_INFO_USER_ACCOUNT, "");
        SpManager.getInstance(this).put(SpManager.SpKey.USER_TEL, "");
        SpManager.getInstance(this).put(SpManager.SpKey.USER_EMAIL, "");
        SpManager.getInstance(this).put(SpManager.SpKey.USER_ID, "");
        SpManager.getInstance(this).put(SpManager.SpKey.USER_ACCOUNT, "");
        SpManager.getInstance(this).put(SpManager.SpKey.USER_NAME, "");
        SpManager.getInstance(this).put(SpManager.SpKey.USER_TYPE, 0);
    }

    public String getUserInfo(String key) {
        // Casts the stored value to String, so this only suits keys saved as strings; a missing
        // key yields an empty string.
        return (String) SpManager.getInstance(this).get(key, "");
    }

    //loading 框
    private LoadingDialog loadingDialog;

    /**
     * show加载dialog
     */
    public void showLoading() {
        // The dialog is built on first use and reused by later calls.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    /**
     * 隐藏加载dialog
     */
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a visible dialog from outliving the activity's window.
        hideLoading();
    }
}
