/*
 * Changes the signing password: the user types the old password and the new one twice. On confirm
 * the input is checked on the device, both passwords go through PasswordEncryptUtil, and they are
 * posted to the server. A SUCCESS response shows a tip, opens InformationManagerActivity and
 * finishes this screen; any other outcome leaves the user here. A touch outside the focused field
 * hides the soft keyboard.
 */
package com.evtelin.signature.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelin.signature.R;
import com.evtelin.signature.bean.CommonBean;
import com.evtelin.signature.httptemporary.HttpUtil;
import com.evtelin.signature.httptemporary.NetCallBack;
import com.evtelin.signature.httptemporary.OkHttpConfig;
import com.evtelin.signature.httptemporary.OkHttpStatuCode;
import com.evtelin.signature.util.CheckUtil;
import com.evtelin.signature.util.PasswordEncryptUtil;
import com.evtelin.signature.util.ShowTipUtil;

import java.util.HashMap;
import java.util.Map;

public class CheckSignPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText etOldSignPassword, etNewSignPassword, etNewSignPasswordAgain;
    private TextView tvSure;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_check_sign_password;
    }

    @Override
    protected void initView() {
        ImageView ivBack = findViewById(R.id.iv_back);
        etOldSignPassword = findViewById(R.id.et_old_sign_password);
        etNewSignPassword = findViewById(R.id.et_new_sign_password);
        etNewSignPasswordAgain = findViewById(R.id.et_new_sign_password_again);
        tvSure = findViewById(R.id.tv_sure);
        ivBack.setOnClickListener(this);
        tvSure.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    public static void jumpToCheckSignPasswordActivity(Context context) {
        Intent intent = new Intent(context, CheckSignPasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_sure:
                setSignPassword();
                break;
            default:
                break;
        }
    }

    private void setSignPassword() {
        // Spaces are removed anywhere in each input, so "ab 12" is checked and sent as "ab12".
        String oldSignPassword = etOldSignPassword.getText().toString().trim().replace(" ", "");
        String newSignPassword = etNewSignPassword.getText().toString().trim().replace(" ", "");
        String newSignPasswordAgain = etNewSignPasswordAgain.getText().toString().trim().replace(" ", "");
        // Checks stop at the first failure with its own tip, in this order: old empty, new empty,
        // repeat empty, new and repeat different, then either password failing
        // CheckUtil.isContainAll.
        if (TextUtils.isEmpty(oldSignPassword)) {
            ShowTipUtil.showTip(CheckSignPasswordActivity.this, getResources().getString(R.string.please_input_old_sign_password), ShowTipUtil.SHORT_TIME);
            return;
        }
        if (TextUtils.isEmpty(newSignPassword)) {
            ShowTipUtil.showTip(CheckSignPasswordActivity.this, getResources().getString(R.string.please_input_new_sign_password), ShowTipUtil.SHORT_TIME);
            return;
        }
        if (TextUtils.isEmpty(newSignPasswordAgain)) {
            ShowTipUtil.showTip(CheckSignPasswordActivity.this, getResources().getString(R.string.please_input_new_sign_password_again), ShowTipUtil.SHORT_TIME);
            return;
        }
        if (!TextUtils.equals(newSignPassword, newSignPasswordAgain)) {
            ShowTipUtil.showTip(CheckSignPasswordActivity.this, getResources().getString(R.string.input_twice_password_is_diffient), ShowTipUtil.SHORT_TIME);
            return;
        }
        // The old password must pass the same rule as the new one, so an old password that fails
        // it is turned away here without a request.
        boolean isContainsOldRight = CheckUtil.isContainAll(oldSignPassword);
        boolean isContainsRight = CheckUtil.isContainAll(newSignPassword);
        if (!isContainsOldRight || !isContainsRight) {
            ShowTipUtil.showTip(CheckSignPasswordActivity.this, getResources().getString(R.string.please_input_type_contain_all), ShowTipUtil.SHORT_TIME);
            return;
        }
        // Encryption comes after validation, so every check above works on the plain text and the
        // request carries only the encrypted forms.
        oldSignPassword = PasswordEncryptUtil.encryptPassword(oldSignPassword);
        newSignPassword = PasswordEncryptUtil.encryptPassword(newSignPassword);
        Map<String, String> map = new HashMap<>();
        map.put("password", oldSignPassword);
        map.put("newPassword", newSignPassword);
        HttpUtil.getAsyncPostBodyWithCommonHeads(this, OkHttpConfig.BASE_URL + OkHttpConfig.REST_SIGN_PASSWORD, map, CommonBean.class, new NetCallBack<CommonBean>() {
            @Override
            public void onSucceed(CommonBean bean) {
                // Finishing after the jump takes this screen off the back stack, so Back from the
                // information screen doesn't return to the filled-in form.
                if (TextUtils.equals(OkHttpStatuCode.SUCCESS, bean.code)) {
                    ShowTipUtil.showTip(CheckSignPasswordActivity.this, getResources().getString(R.string.sign_password_set_success), ShowTipUtil.SHORT_TIME);
                    InformationManagerActivity.jumpToInformationManagerActivity(CheckSignPasswordActivity.this);
                    finish();
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * 点击EditText之外的空间，隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A press outside the focused EditText hides the keyboard and clears focus from all three
        // password fields before normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    etNewSignPasswordAgain.clearFocus();
                    etNewSignPassword.clearFocus();
                    etOldSignPassword.clearFocus();
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * True only for a focused EditText touched strictly outside the rectangle of its window
     * location plus width and height. Null or non-EditText focus gives false, which keeps
     * dispatchTouchEvent from calling getWindowToken on null.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        // 如果焦点不是EditText则忽略
        return false;
    }
}
