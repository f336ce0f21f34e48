/*
 * Changes the login password: the user types the old password and the new one twice, and the
 * confirm tap checks the entries, encrypts the old and new values and posts both. A success code
 * shows a tip and closes the screen; the back arrow closes it directly, and the forgot-password
 * link opens FindPasswordActivity instead.
 */
package com.evtelin.signature.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelin.signature.R;
import com.evtelin.signature.bean.ResetPasswordSuccessBean;
import com.evtelin.signature.httptemporary.HttpUtil;
import com.evtelin.signature.httptemporary.NetCallBack;
import com.evtelin.signature.httptemporary.OkHttpConfig;
import com.evtelin.signature.httptemporary.OkHttpStatuCode;
import com.evtelin.signature.util.CheckUtil;
import com.evtelin.signature.util.PasswordEncryptUtil;
import com.evtelin.signature.util.ShowTipUtil;

import java.util.HashMap;
import java.util.Map;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener
{
    private EditText etOldPassword,etNewPassword,etNewPasswordAgain;
    private TextView tvResetPassword;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_password;
    }

    @Override
    protected void initView() {
        ImageView ivBack = this.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        etOldPassword = this.findViewById(R.id.et_old_password);
        etNewPassword = this.findViewById(R.id.et_new_password);
        etNewPasswordAgain = this.findViewById(R.id.et_new_password_again);
        tvResetPassword = this.findViewById(R.id.tv_reset_password);
        tvResetPassword.setOnClickListener(this);
        TextView tvForgetPassword = this.findViewById(R.id.tv_forget_password);
        tvForgetPassword.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    /**
     * Unlike the email and mobile screens, this one is started without any extras.
     */
    public static void jumpToResetPasswordActivity(Context context){
        Intent intent = new Intent(context,ResetPasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_reset_password:
                resetPassword();
                break;
            case R.id.tv_forget_password:
                FindPasswordActivity.jumpToForgetPasswordActivity(this);
                break;
        }
    }

    /**
     * Checks run in this order: three empty checks, the 8-16 length of each new entry, equality
     * of the new entries, then isContainAll on all three fields. The first failure shows its tip
     * and stops.
     */
    private void resetPassword(){
        // Spaces are removed everywhere in each entry, so " ab cd " counts as "abcd"; every length
        // and equality check below uses these stripped values.
        String oldPassword = etOldPassword.getText().toString().trim().replace(" ","");
        String newPassword = etNewPassword.getText().toString().trim().replace(" ","");
        String newPasswordAgain = etNewPasswordAgain.getText().toString().trim().replace(" ","");
        if(TextUtils.isEmpty(oldPassword)){
            ShowTipUtil.showTip(this, this.getResources().getString(R.string.please_input_old_password), ShowTipUtil.SHORT_TIME);
            return;
        }
        if(TextUtils.isEmpty(newPassword)){
            ShowTipUtil.showTip(this, this.getResources().getString(R.string.please_input_new_password), ShowTipUtil.SHORT_TIME);
            return;
        }
        if(TextUtils.isEmpty(newPasswordAgain)){
            ShowTipUtil.showTip(this, this.getResources().getString(R.string.please_input_new_password_again), ShowTipUtil.SHORT_TIME);
            return;
        }
        // 8 to 16 characters, the same range the login screen accepts.
        if(newPassword.length()<8||newPassword.length()>16){
            ShowTipUtil.showTip(this, this.getResources().getString(R.string.please_input_password_at_least_8_at_most_16), ShowTipUtil.SHORT_TIME);
            return;
        }
        // This runs before the equality check, so a second entry of the wrong length gets the
        // length tip rather than the mismatch tip.
        if(newPasswordAgain.length()<8||newPasswordAgain.length()>16){
            ShowTipUtil.showTip(this, this.getResources().getString(R.string.please_input_password_at_least_8_at_most_16), ShowTipUtil.SHORT_TIME);
            return;
        }
        if(!TextUtils.equals(newPassword,newPasswordAgain)){
            ShowTipUtil.showTip(this, this.getResources().getString(R.string.input_twice_password_is_diffient), ShowTipUtil.SHORT_TIME);
            return;
        }
        // The old password must pass isContainAll as well, so an old password that fails it is
        // stopped here before any request is made.
        boolean isContainsOld = CheckUtil.isContainAll(oldPassword);
        boolean isContainsNew = CheckUtil.isContainAll(newPassword);
        boolean isContainAllNew = CheckUtil.isContainAll(newPasswordAgain);
        if(!isContainsOld|| !isContainsNew || !isContainAllNew){
            ShowTipUtil.showTip(this, this.getResources().getString(R.string.please_input_type_contain_all), ShowTipUtil.SHORT_TIME);
            return;
        }

        String encryptedOldPassword = PasswordEncryptUtil.encryptPassword(oldPassword);
        // By this point newPasswordAgain equals newPassword, so encrypting either gives the value
        // sent as the new password.
        String encryptedNewPassword = PasswordEncryptUtil.encryptPassword(newPasswordAgain);
        String urlOfupLoadingChangePassword=OkHttpConfig.BASE_URL + OkHttpConfig.MODIFY_PASSWORD;
        Map<String,String> params = new HashMap<>();
        // The old password goes under "password" and the new one under "newPassword", both only in
        // encrypted form.
        params.put("password",encryptedOldPassword);
        params.put("newPassword",encryptedNewPassword);
        HttpUtil.getAsyncPostBodyWithCommonHeads(this, urlOfupLoadingChangePassword, params, ResetPasswordSuccessBean.class, new NetCallBack<ResetPasswordSuccessBean>() {
            @Override
            public void onSucceed(ResetPasswordSuccessBean bean) {
                // Only a success code shows the tip and closes the screen. Otherwise the screen
                // stays open with the typed entries left in place.
                if(TextUtils.equals(OkHttpStatuCode.SUCCESS,bean.code)){
                    ShowTipUtil.showTip(ResetPasswordActivity.this, ResetPasswordActivity.this.getResources().getString(R.string.change_password_success),ShowTipUtil.SHORT_TIME);
                    finish();
                }
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }
}
