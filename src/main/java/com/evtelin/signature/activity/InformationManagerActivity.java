/*
 * Shows the signed-in account's profile (mobile, email, sign password, name and ID or credit code)
 * and sends taps on its rows to the screens that set or change those values. Each time the screen
 * comes to the front, onResume posts a request to the base-info endpoint. A success response is
 * kept in mUserInfoBean and drawn by showResult. The mobile, email and sign password rows read
 * that kept response to choose between a "set" screen when the value is empty and a verify-first
 * screen otherwise. The titles of the name and code rows are picked once in initView from the
 * stored user type.
 */
package com.evtelin.signature.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelin.signature.R;
import com.evtelin.signature.bean.InformationBean;
import com.evtelin.signature.constant.AppConstant;
import com.evtelin.signature.httptemporary.HttpUtil;
import com.evtelin.signature.httptemporary.NetCallBack;
import com.evtelin.signature.httptemporary.OkHttpConfig;
import com.evtelin.signature.httptemporary.OkHttpStatuCode;
import com.evtelin.signature.util.SpManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 资料管理页面
 */
public class InformationManagerActivity extends BaseActivity implements
        View.OnClickListener {

    private ImageView ivBack;
    private LinearLayout llManageInfoChangePassword;
    private LinearLayout llResetMobile;
    private LinearLayout llResetEmail;
    private TextView tvMobile;
    private TextView tvEmail;
    private TextView tvSocialCode;
    private TextView tvSignPassword;
    private TextView tvCompanyName;
    private LinearLayout llResetSignPassword;
    /**
     * Latest successful profile response. It is null until one arrives, and the mobile, email
     * and sign password rows ignore taps while it is null.
     */
    private InformationBean mUserInfoBean;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_manager_information;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_manager_information_back);
        ivBack.setOnClickListener(this);
        llManageInfoChangePassword = (LinearLayout) findViewById(R.id.ll_manage_info_change_password);
        llResetMobile = (LinearLayout) findViewById(R.id.ll_reset_mobile);
        llResetEmail = (LinearLayout) findViewById(R.id.ll_reset_email);
        tvCompanyName = (TextView) findViewById(R.id.tv_company_name);
        llResetEmail.setOnClickListener(this);
        llResetSignPassword = (LinearLayout) findViewById(R.id.ll_reset_sign_password);
        llManageInfoChangePassword.setOnClickListener(this);
        llResetMobile.setOnClickListener(this);
        llResetSignPassword.setOnClickListener(this);
        tvMobile = (TextView) findViewById(R.id.tv_mobile);
        tvEmail = (TextView) findViewById(R.id.tv_email);
        tvSocialCode = (TextView) findViewById(R.id.tv_social_credit_ode);
        tvSignPassword = (TextView) findViewById(R.id.tv_sign_password);
        TextView tvCompanyNameTitle = (TextView) findViewById(R.id.tv_company_name_title);
        TextView tvSocialCodeTitle = (TextView) findViewById(R.id.tv_social_code_title);
        // The user type comes from preferences with 0 as the default. A company gets the company
        // name and social credit code titles, a person gets user name and ID card number, and any
        // other value leaves the titles as the layout defines them.
        int userType = (int) SpManager.getInstance(this).get(SpManager.SpKey.USER_TYPE, 0);
        if (userType == AppConstant.USER_COMPANY){
            tvCompanyNameTitle.setText(getResources().getString(R.string.information_manager_companay_name));
            tvSocialCodeTitle.setText(getResources().getString(R.string.information_manager_social_credit_ode));
        }else if (userType == AppConstant.USER_PERSON){
            tvCompanyNameTitle.setText(getResources().getString(R.string.user_name));
            tvSocialCodeTitle.setText(getResources().getString(R.string.id_card_num));
        }
    }

    @Override
    protected void onResume() {
        // Refetching on every resume makes a value changed on one of the reset screens show up
        // here when the user comes back.
        super.onResume();
        getUserInfo();
    }
    private void getUserInfo() {
        // The body is an empty map, so the request relies on the common headers that the helper
        // adds.
        Map<String, Object> params = new HashMap<>();
        HttpUtil.getAsyncPostBodyWithCommonHeads(this, OkHttpConfig.BASE_URL + OkHttpConfig.BASE_INFO, params, InformationBean.class, new NetCallBack<InformationBean>() {
            @Override
            public void onSucceed(InformationBean response) {
                // Only a SUCCESS code updates the rows and the kept response; any other code leaves
                // the previous ones in place.
                if (TextUtils.equals(response.getCode(), OkHttpStatuCode.SUCCESS)){
                    mUserInfoBean = response;
                    showResult(response);
                }
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    private void showResult(InformationBean response) {
            // Every field is read through getData(), so a success response is expected to carry a
            // data object.
            String tel = response.getData().getTel();
            String mail = response.getData().getMail();
            String signPassword = response.getData().getSignPassword();
            String name = response.getData().getName();
            // Empty or null values get placeholders: tel and mail show the un_bind text, sign
            // password the un_setting text, and name "---".
            if (TextUtils.isEmpty(tel)){
                tvMobile.setText(getResources().getString(R.string.un_bind));
            }else {
                tvMobile.setText(tel);
            }
            if (TextUtils.isEmpty(mail)){
                tvEmail.setText(getResources().getString(R.string.un_bind));
            }else {
                tvEmail.setText(mail);
            }
            if (TextUtils.isEmpty(signPassword)){
                tvSignPassword.setText(getResources().getString(R.string.un_setting));
            }else {
                tvSignPassword.setText(signPassword);
            }

            // The identification number is set as returned, with no placeholder when it is empty.
            tvSocialCode.setText(response.getData().getIdentificationNo());
            if (TextUtils.isEmpty(name)){
                tvCompanyName.setText("---");
            }else {
                tvCompanyName.setText(name);
            }
    }

    public static void jumpToInformationManagerActivity(Context context) {
        // Coming back from a finished change, the screens above the open profile are closed.
        context.startActivity(new Intent(context, InformationManagerActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    @Override
    public void onClick(View v) {
        // Taps are routed by view id. Only the back arrow closes this screen; the other handled
        // rows open another screen.
        switch (v.getId()) {
            case R.id.ll_manage_info_change_password:
                ResetPasswordActivity.jumpToResetPasswordActivity(this);
                break;
            case R.id.iv_manager_information_back:
                finish();
                break;
            case R.id.ll_reset_mobile:
                // This returns without opening anything while no profile has loaded yet.
                if (null == mUserInfoBean)
                    return;
                // With no mobile bound, the set-mobile screen opens with the set_mobile title.
                // Otherwise the old number is passed to the screen that verifies it first.
                if (TextUtils.isEmpty(mUserInfoBean.getData().getTel())){
                    ResetMobileActivity.jumpToResetMobileActivity(this,getResources().getString(R.string.set_mobile));
                }else if (null != mUserInfoBean){
                    CheckOldMobileActivity.jumpToCheckMobileActivity(this,mUserInfoBean.getData().getTel());
                }
                break;
            case R.id.ll_reset_email:
                if (null == mUserInfoBean)
                    return;
                // This follows the same rule as mobile: with an empty mail the set-email screen
                // opens, otherwise the current address goes to the old-email check.
                if (TextUtils.isEmpty(mUserInfoBean.getData().getMail())){
                    ResetEmailActivity.jumpToResetEmailActivity(this,getResources().getString(R.string.set_email));
                }else if (null != mUserInfoBean){
                    CheckOldEmailActivity.jumpToCheckOldEmailActivity(this,mUserInfoBean.getData().getMail());
                }
                break;
            case R.id.ll_reset_sign_password:
                if (null == mUserInfoBean)
                    return;
                // With no sign password, the set screen opens. Otherwise the check screen opens
                // without being given the current value.
                if (TextUtils.isEmpty(mUserInfoBean.getData().getSignPassword())){
                    ResetSignPasswordActivity.jumpToResetSignPasswordActivity(this,getResources().getString(R.string.set_sign_password));
                }else {
                    CheckSignPasswordActivity.jumpToCheckSignPasswordActivity(this);
                }
                break;
            default:
                break;
        }
    }
}
