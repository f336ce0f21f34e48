/*
 * Binds a new mobile number to the account in two steps: the user requests a verification code for
 * the number, then submits the number, that code and the login password. Requesting a code checks
 * the number, disables the get-code button and starts a countdown that timeRunnable runs on the
 * shared handler until it re-enables the button. onDestroy clears any queued tick. The confirm tap
 * checks the fields, encrypts the password and posts them; on a success code the stored phone
 * number, and where it matched the stored account the account too, are updated before the
 * information screen opens. Tapping outside the focused text field hides the keyboard.
 */
package com.evtelin.signature.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelin.signature.R;
import com.evtelin.signature.bean.CommonBean;
import com.evtelin.signature.bean.VerificationCodeBean;
import com.evtelin.signature.constant.AppConstant;
import com.evtelin.signature.httptemporary.HttpUtil;
import com.evtelin.signature.httptemporary.NetCallBack;
import com.evtelin.signature.httptemporary.OkHttpConfig;
import com.evtelin.signature.httptemporary.OkHttpStatuCode;
import com.evtelin.signature.util.CheckUtil;
import com.evtelin.signature.util.PasswordEncryptUtil;
import com.evtelin.signature.util.ShowTipUtil;
import com.evtelin.signature.util.SpManager;
import com.evtelin.signature.view.VerticalDrawerLayout;

import java.util.HashMap;
import java.util.Map;

public class ResetMobileActivity extends BaseActivity implements View.OnClickListener
{
    private TextView tvTitle;
    private EditText etBindMobile,etValidCode,etLoginPassword;
    private VerticalDrawerLayout  verticalDrawerLayout;
    private TextView tvGetValidCode;
    /**
     * Main-thread handler on which countTime queues timeRunnable; onDestroy removes it again.
     */
    private Handler handler = new Handler();

    private void countTime() {
        // The 100 ms delay makes the first tick, showing 59, appear almost immediately; after that
        // each tick posts the next one second later.
        handler.postDelayed(timeRunnable, 100);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_mobile;
    }

    @Override
    protected void initView() {
        ImageView ivBack = this.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        tvGetValidCode = this.findViewById(R.id.tv_get_valid_code);
        tvGetValidCode.setOnClickListener(this);
        etBindMobile = this.findViewById(R.id.et_bind_mobile);
        etValidCode = this.findViewById(R.id.et_valid_code);
        etLoginPassword = this.findViewById(R.id.et_login_password);
        TextView tvSure = this.findViewById(R.id.tv_sure);
        tvSure.setOnClickListener(this);
        tvTitle = this.findViewById(R.id.tv_title);
    }

    @Override
    protected void initData() {
        // The heading text is taken from the extra set by jumpToResetMobileActivity.
        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra(AppConstant.TITLE);
            tvTitle.setText(title);
        }
    }

    public static void jumpToResetMobileActivity(Context context,String title){
        Intent intent = new Intent(context,ResetMobileActivity.class);
        intent.putExtra(AppConstant.TITLE, title);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_sure:
                setMobile();
                break;
            case R.id.tv_get_valid_code:
                getMobileValidCode();
                break;
        }
    }

    /**
     * The number's format is checked first, then empty code, empty password and password length.
     * The first failure shows its tip and returns without sending anything. There is no separate
     * empty check for the number; it is left to isMobile.
     */
    private void setMobile(){
        final String mobile = etBindMobile.getText().toString().trim();
        String validCode = etValidCode.getText().toString().trim();
        // Every space is removed from the password, not just the outer ones, before its length is
        // measured. For example, "pass word1" becomes "password1", length 9, which passes.
        String password = etLoginPassword.getText().toString().trim().replace(" ","");
        int passwordSize = password.length();
        if(!CheckUtil.isMobile(this, mobile)){
            ShowTipUtil.showTip(this, this.getResources().getString(R.string.please_input_right_mobile), ShowTipUtil.SHORT_TIME);
            return;
        }
        if(TextUtils.isEmpty(validCode)){
            ShowTipUtil.showTip(this, this.getResources().getString(R.string.please_input_valid_code), ShowTipUtil.SHORT_TIME);
            return;
        }
        if(TextUtils.isEmpty(password)){
            ShowTipUtil.showTip(this, this.getResources().getString(R.string.please_input_password), ShowTipUtil.SHORT_TIME);
            return;
        }
        // Lengths 8 through 16 pass; 7 or 17 characters show the tip.
        if(passwordSize<8||passwordSize>16){
            ShowTipUtil.showTip(this, this.getResources().getString(R.string.please_input_password_at_least_8_at_most_16), ShowTipUtil.SHORT_TIME);
            return;
        }
        String pwdEncryptedStr = PasswordEncryptUtil.encryptPassword(password);
        Map<String,String> params = new HashMap<>();
        // The new number is sent as both tel and userAccount; the typed code goes under
        // pIdentifyNo and only the encrypted password is included.
        params.put("tel",mobile);
        params.put("userAccount",mobile);
        params.put("pIdentifyNo",validCode);
        params.put("password",pwdEncryptedStr);
        String modifyMobileURL = OkHttpConfig.BASE_URL + OkHttpConfig.BINDING_MOBILE;
        HttpUtil.getAsyncPostBodyWithCommonHeads(this, modifyMobileURL, params, CommonBean.class, new NetCallBack<CommonBean>() {
            @Override
            public void onSucceed(CommonBean bean) {
                if(TextUtils.equals(OkHttpStatuCode.SUCCESS,bean.code)){
                    ShowTipUtil.showTip(ResetMobileActivity.this, ResetMobileActivity.this.getResources().getString(R.string.modify_mobile_success),ShowTipUtil.SHORT_TIME);
                    // The saved number follows, and the account too where it was the old number.
                    SpManager sp = SpManager.getInstance(ResetMobileActivity.this);
                    // The stored account is compared with the old stored number before USER_TEL is
                    // overwritten on the next lines; swapping the order would compare against the
                    // new number and the account would not follow. For example, if account and tel
                    // were both the old number, both become the new one; if the account was an
                    // email, only the number changes.
                    if (TextUtils.equals((String) sp.get(SpManager.SpKey.USER_ACCOUNT, ""), (String) sp.get(SpManager.SpKey.USER_TEL, ""))) {
                        sp.put(SpManager.SpKey.USER_ACCOUNT, mobile);
                    }
                    sp.put(SpManager.SpKey.USER_TEL, mobile);
                    // On success the app returns to the information screen, closing the screens
                    // above it.
                    InformationManagerActivity.jumpToInformationManagerActivity(ResetMobileActivity.this);
                }
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    /**
     * The number must pass isMobile before anything else happens. A failing number shows a tip and
     * leaves the button enabled with no countdown.
     */
    private void getMobileValidCode(){
        String mobile = etBindMobile.getText().toString().trim();
        if(!CheckUtil.isMobile(this, mobile)){
            ShowTipUtil.showTip(this, this.getResources().getString(R.string.please_input_right_mobile), ShowTipUtil.SHORT_TIME);
            return;
        }
        // The button is locked and the countdown begun before the request is posted, so the lock
        // lasts the full countdown regardless of the response.
        tvGetValidCode.setEnabled(false);
        countTime();
        String urlForMobileValidCode = OkHttpConfig.BASE_URL + OkHttpConfig.P_VERIFICATION_CODE;
        Map<String,String> params = new HashMap<>();
        params.put("userAccount",mobile);
        params.put("tel",mobile);
        HttpUtil.getAsyncPostBodyWithCommonHeads(this, urlForMobileValidCode, params, VerificationCodeBean.class, new NetCallBack<VerificationCodeBean>() {
            @Override
            public void onSucceed(VerificationCodeBean bean) {
                // The success tip appears only for a success code. Any other code, and onFailure,
                // change nothing on screen.
                if(TextUtils.equals(OkHttpStatuCode.SUCCESS,bean.code)){
                    ShowTipUtil.showTip(ResetMobileActivity.this, ResetMobileActivity.this.getResources().getString(R.string.get_mobile_valid_code_success),ShowTipUtil.SHORT_TIME);
                }
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A finger-down outside the focused field hides the keyboard and clears focus from the
        // password, code and number fields. The down event is then dispatched as usual so the
        // touched view still handles it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isShouldHideInput(view, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    etLoginPassword.clearFocus();
                    etValidCode.clearFocus();
                    etBindMobile.clearFocus();
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Non-down events take the window-then-onTouchEvent path that the Activity's default
        // dispatch uses.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }


    /**
     * True only when focus is on an EditText and the touch falls outside its window bounds; a null
     * or non-text focus returns false. Edges count as outside because the comparisons are strict.
     * For example, with left 0, top 200, width 400 and height 100, a touch at (200, 250) returns
     * false, and one at (200, 300), on the bottom edge, returns true.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the queued tick keeps timeRunnable from updating tvGetValidCode once the screen
        // is destroyed.
        if (handler != null) {
            handler.removeCallbacks(timeRunnable);
        }
    }

    /**
     * Seconds remaining, shared by the ticks; it drops by one per tick and returns to 60 at the
     * end so the next request counts from the full value.
     */
    private int COUNT_DOWN_TOTAL_TIME = 60;
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            // Trace: ticks at 0.1 s through 59.1 s show 59 down to 0. The tick at 60.1 s sees 0,
            // restores the label, resets the count to 60 and re-enables the button.
            if (COUNT_DOWN_TOTAL_TIME > 0) {
                COUNT_DOWN_TOTAL_TIME--;
                String targetCachTime = ResetMobileActivity.this.getResources().getString(R.string.count_time_by_60);
                tvGetValidCode.setText(String.format(targetCachTime, COUNT_DOWN_TOTAL_TIME + ""));
                handler.postDelayed(this, 1000);
            } else {
                tvGetValidCode.setText(ResetMobileActivity.this.getResources().getString(R.string.mobile_code));
                COUNT_DOWN_TOTAL_TIME = 60;
                tvGetValidCode.setEnabled(true);
                // Nothing is reposted in this branch, so the countdown stops here.
                handler.removeCallbacks(this);
            }
        }
    };
}
