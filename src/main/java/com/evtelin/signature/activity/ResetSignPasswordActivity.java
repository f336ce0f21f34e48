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
import com.evtelin.signature.constant.AppConstant;
import com.evtelin.signature.httptemporary.HttpUtil;
import com.evtelin.signature.httptemporary.NetCallBack;
import com.evtelin.signature.httptemporary.OkHttpConfig;
import com.evtelin.signature.httptemporary.OkHttpStatuCode;
import com.evtelin.signature.util.CheckUtil;
import com.evtelin.signature.util.PasswordEncryptUtil;
import com.evtelin.signature.util.ShowTipUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen for setting a new signing password. The title shown comes from the launching intent, so
 * one layout serves any caller's wording.
 */
public class ResetSignPasswordActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTitle;
    private EditText etSignPassword;
    private EditText etSignPasswordAgain;
    private TextView tvSure;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_sign_password;
    }

    @Override
    protected void initView() {
        ImageView ivBack = findViewById(R.id.iv_back);
        etSignPassword = findViewById(R.id.et_sign_password);
        etSignPasswordAgain = findViewById(R.id.et_sign_password_again);
        tvSure = findViewById(R.id.tv_sure);
        tvTitle = findViewById(R.id.tv_title);
        ivBack.setOnClickListener(this);
        tvSure.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent i = getIntent();
        if (i != null) {
            String title = i.getStringExtra(AppConstant.TITLE);
            tvTitle.setText(title);
        }
    }

    /**
     * Puts the title under AppConstant.TITLE, the same key initData reads back.
     */
    public static void jumpToResetSignPasswordActivity(Context from, String title) {
        Intent i = new Intent(from, ResetSignPasswordActivity.class);
        i.putExtra(AppConstant.TITLE, title);
        from.startActivity(i);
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
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: both fields filled, each at least
     * 8 characters, both equal, then the CheckUtil.isContainAll rule. Only the lower length bound
     * is enforced here.
     */
    private void setSignPassword() {
        // Every space is removed, not only the ends, so "ab cd efgh" becomes "abcdefgh" (8
        // characters) and passes the length check.
        String signPassword = etSignPassword.getText().toString().trim().replace(" ", "");
        String signPasswordAgain = etSignPasswordAgain.getText().toString().trim().replace(" ", "");
        if (TextUtils.isEmpty(signPassword)) {
            ShowTipUtil.showTip(this, getResources().getString(R.string.please_input_sign_password), ShowTipUtil.SHORT_TIME);
            return;
        } else if (TextUtils.isEmpty(signPasswordAgain)) {
            ShowTipUtil.showTip(this, getResources().getString(R.string.please_input_sign_password_again), ShowTipUtil.SHORT_TIME);
            return;
        } else if (signPassword.length() < 8) {
            ShowTipUtil.showTip(this, getResources().getString(R.string.please_input_password_at_least_8_at_most_16), ShowTipUtil.SHORT_TIME);
            return;
        } else if (signPasswordAgain.length() < 8) {
            ShowTipUtil.showTip(this, getResources().getString(R.string.please_input_password_at_least_8_at_most_16), ShowTipUtil.SHORT_TIME);
            return;
        } else if (!TextUtils.equals(signPassword, signPasswordAgain)) {
            ShowTipUtil.showTip(this, getResources().getString(R.string.input_twice_password_is_diffient), ShowTipUtil.SHORT_TIME);
            return;
        }
        boolean isContainAll = CheckUtil.isContainAll(signPassword);
        boolean isContainAllAgain = CheckUtil.isContainAll(signPasswordAgain);
        if (isContainAll && isContainAllAgain) {
            // The request map holds only the encrypted form under "password", never the typed
            // text.
            String encodePs = PasswordEncryptUtil.encryptPassword(signPasswordAgain);
            Map<String, String> map = new HashMap<>();
            map.put("password", encodePs);
            HttpUtil.getAsyncPostBodyWithCommonHeads(this,
                    OkHttpConfig.BASE_URL + OkHttpConfig.BIND_SIGN_PASSWORD,
                    map, CommonBean.class, new NetCallBack<CommonBean>() {
                        @Override
                        public void onSucceed(CommonBean data) {
                            // The tip and the move to InformationManagerActivity happen only for
                            // the success code; any other code leaves the user on this screen with
                            // the server's message.
                            if (TextUtils.equals(OkHttpStatuCode.SUCCESS, data.code)) {
                                ShowTipUtil.showTip(ResetSignPasswordActivity.this, getResources()
                                        .getString(R.string.modify_sign_password_success), ShowTipUtil.SHORT_TIME);
                                InformationManagerActivity.jumpToInformationManagerActivity(ResetSignPasswordActivity.this);
                            }
                        }

                        @Override
                        public void onFailure(String msg) {

                        }
                    });
        } else {
            ShowTipUtil.showTip(this, getResources().getString(R.string.please_input_type_contain_all), ShowTipUtil.SHORT_TIME);
        }
    }

    /**
     * On ACTION_DOWN outside the focused EditText, this hides the keyboard and clears focus from
     * both fields. The down event still goes through super so the touched view receives it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = this.getCurrentFocus();
            if (isShouldHideInput(v, event)) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    etSignPasswordAgain.clearFocus();
                    etSignPassword.clearFocus();
                }

            }
            return super.dispatchTouchEvent(event);
        }
        // Other actions skip the activity's own dispatch and go straight to the window's views,
        // then fall back to onTouchEvent.
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    /**
     * True only when an EditText has focus and the touch is outside its bounds. It is false for
     * null or for any other view type. The bounds are strict, so a touch exactly on an edge counts
     * as outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            // Window coordinates. A field at (40, 300) sized 200x50 spans x 40..240 and y
            // 300..350.
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }
}
