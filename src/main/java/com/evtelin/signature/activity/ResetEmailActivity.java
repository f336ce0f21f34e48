/*
 * Binds a new email address to the account in two steps: the user asks for a code to be sent to
 * the address, then submits the address, that code and the login password. The get-code tap checks
 * the address, disables its button and starts a countdown that timeRunnable drives on the shared
 * handler and that re-enables the button when it runs out. onDestroy removes any pending tick. The
 * confirm tap checks all three fields, encrypts the password and posts them; a success code
 * updates the stored email, and where it matched the stored account, the account too, then opens
 * the information screen. A touch outside the focused text field hides the keyboard.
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
import com.evtelin.signature.constant.AppConstant;
import com.evtelin.signature.httptemporary.HttpUtil;
import com.evtelin.signature.httptemporary.NetCallBack;
import com.evtelin.signature.httptemporary.OkHttpConfig;
import com.evtelin.signature.httptemporary.OkHttpStatuCode;
import com.evtelin.signature.util.CheckUtil;
import com.evtelin.signature.util.PasswordEncryptUtil;
import com.evtelin.signature.util.ShowTipUtil;
import com.evtelin.signature.util.SpManager;

import java.util.HashMap;
import java.util.Map;

public class ResetEmailActivity extends BaseActivity implements View.OnClickListener
{
    private TextView tvTitle;
    private TextView tvGetCode;
    private EditText etBindEmail,etLoginPassword,etEmailCode;
    /**
     * Main-thread handler shared by countTime and timeRunnable; onDestroy removes whatever tick is
     * still queued on it.
     */
    private Handler handler = new Handler();


    /**
     * The first tick runs after 100 ms, so the label changes to 59 almost at once; every later
     * tick is posted one second after the one before.
     */
    private void countTime(){
        handler.postDelayed(timeRunnable, 100);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_email;
    }

    @Override
    protected void initView() {
        ImageView ivBack = this.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        TextView tvSure = this.findViewById(R.id.tv_sure);
        tvSure.setOnClickListener(this);
        tvGetCode = this.findViewById(R.id.tv_get_code);
        tvGetCode.setOnClickListener(this);
        etBindEmail = this.findViewById(R.id.et_bind_email);
        etEmailCode = this.findViewById(R.id.et_email_valid_code);
        etLoginPassword = this.findViewById(R.id.et_login_password);
        tvTitle = this.findViewById(R.id.tv_title);
    }

    @Override
    protected void initData() {
        // The title comes from the extra that jumpToResetEmailActivity puts, so the heading is
        // whatever text the caller passes.
        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra(AppConstant.TITLE);
            tvTitle.setText(title);
        }
    }

    public static void jumpToResetEmailActivity(Context context, String title) {
        Intent intent = new Intent(context, ResetEmailActivity.class);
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
                setEmail();
                break;
            case R.id.tv_get_code:
                getEmailCode();
                break;
        }
    }

    /**
     * Checks only the address, empty first and then its format, each with its own tip; if either
     * fails, no request is sent and the button stays enabled.
     */
    private void getEmailCode(){
        String email = etBindEmail.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            ShowTipUtil.showTip(this, this.getResources().getString(R.string.please_input_new_eamil), ShowTipUtil.SHORT_TIME);
            return;
        }
        if (!CheckUtil.isEmail(email)) {
            ShowTipUtil.showTip(this, this.getResources().getString(R.string.please_input_right_email), ShowTipUtil.SHORT_TIME);
            return;
        }
        //sending it to server
        tvGetCode.setEnabled(false);
        // The button is disabled and the countdown started before the request is posted. It stays
        // locked for the whole countdown whether the request succeeds or fails.
        countTime();
        String urlGetEmailCode = OkHttpConfig.BASE_URL + OkHttpConfig.CHANGE_M_VERIFICATION_CODE;
        Map<String,String> params = new HashMap<>();
        // Both userAccount and mail carry the new address.
        params.put("userAccount",email);
        params.put("mail",email);
        HttpUtil.getAsyncPostBodyWithCommonHeads(this, urlGetEmailCode, params, CommonBean.class, new NetCallBack<CommonBean>() {
            @Override
            public void onSucceed(CommonBean bean) {
                // Only a success code shows the sent tip. Any other code, and onFailure, leave the
                // screen as it is while the countdown keeps running.
                if(TextUtils.equals(OkHttpStatuCode.SUCCESS,bean.code)){
                    ShowTipUtil.showTip(ResetEmailActivity.this, ResetEmailActivity.this.getResources().getString(R.string.send_to_email_success),ShowTipUtil.SHORT_TIME);
                }
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    /**
     * The checks run in this order: empty address, empty code, empty password, address format,
     * then password length. The first failure shows its tip and returns before anything is sent.
     */
    private void setEmail(){
        final String email = etBindEmail.getText().toString().trim();
        String emailCode = etEmailCode.getText().toString().trim();
        // Spaces are removed anywhere in the password, not only at the ends, before its length is
        // taken. For example, "abc 1234" becomes "abc1234", length 7, and is rejected below.
        String loginPassword = etLoginPassword.getText().toString().trim().replace(" ","");
        int passwordSize = loginPassword.length();
        if (TextUtils.isEmpty(email)) {
            ShowTipUtil.showTip(this, this.getResources().getString(R.string.please_input_new_eamil), ShowTipUtil.SHORT_TIME);
            return;
        }
        if(TextUtils.isEmpty(emailCode)){
            ShowTipUtil.showTip(this, this.getResources().getString(R.string.please_input_eamil_code), ShowTipUtil.SHORT_TIME);
            return;
        }
        if (TextUtils.isEmpty(loginPassword)) {
            ShowTipUtil.showTip(this, this.getResources().getString(R.string.please_input_password), ShowTipUtil.SHORT_TIME);
            return;
        }
        if (!CheckUtil.isEmail(email)) {
            ShowTipUtil.showTip(this, this.getResources().getString(R.string.please_input_right_email), ShowTipUtil.SHORT_TIME);
            return;
        }
        // The bounds are inclusive: lengths 8 and 16 pass, while 7 and 17 show the tip.
        if(passwordSize<8||passwordSize>16){
            ShowTipUtil.showTip(this, this.getResources().getString(R.string.please_input_password_at_least_8_at_most_16), ShowTipUtil.SHORT_TIME);
            return;
        }

        //sending it to server
        String passwordEncrypted =  PasswordEncryptUtil.encryptPassword(loginPassword);
        // Only the encrypted form of the password goes into the request; the code the user typed
        // goes under mIdentifyNo.
        String emailUrl = OkHttpConfig.BASE_URL + OkHttpConfig.BINDING_MAIL;
        Map<String,String> params = new HashMap<>();
        params.put("userAccount",email);
        params.put("mail",email);
        params.put("mIdentifyNo",emailCode);
        params.put("password",passwordEncrypted);

        HttpUtil.getAsyncPostBodyWithCommonHeads(this, emailUrl, params, CommonBean.class, new NetCallBack<CommonBean>() {
            @Override
            public void onSucceed(CommonBean bean) {
                if(TextUtils.equals(OkHttpStatuCode.SUCCESS,bean.code)){
                    ShowTipUtil.showTip(ResetEmailActivity.this, ResetEmailActivity.this.getResources().getString(R.string.set_email_success),ShowTipUtil.SHORT_TIME);
                    // The saved address follows, and the account too where it was the old address.
                    SpManager sp = SpManager.getInstance(ResetEmailActivity.this);
                    if (TextUtils.equals((String) sp.get(SpManager.SpKey.USER_ACCOUNT, ""), (String) sp.get(SpManager.SpKey.USER_EMAIL, ""))) {
                        sp.put(SpManager.SpKey.USER_ACCOUNT, email);
                    }
                    sp.put(SpManager.SpKey.USER_EMAIL, email);
                    // On success the app returns to the information screen, closing the screens
                    // above it.
                    InformationManagerActivity.jumpToInformationManagerActivity(ResetEmailActivity.this);
                }
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the queued tick stops the countdown from touching tvGetCode after the screen is
        // destroyed.
        if (handler != null) {
            handler.removeCallbacks(timeRunnable);
        }
    }

    /**
     * Seconds left in the countdown. Each tick lowers it by one, and it goes back to 60 when the
     * countdown ends, so the next request starts from the full value.
     */
    private int COUNT_DOWN_TOTAL_TIME = 60;
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            // Trace: the tick at 0.1 s shows 59 and the tick at 59.1 s shows 0. The tick at 60.1 s
            // finds 0, restores the label, resets the count and re-enables the button, so the
            // button is locked for about 60 seconds.
            if (COUNT_DOWN_TOTAL_TIME > 0) {
                COUNT_DOWN_TOTAL_TIME--;
                String targetCachTime = ResetEmailActivity.this.getResources().getString(R.string.count_time_by_60);
                // The remaining count is passed to the count_time_by_60 format string as a string
                // argument.
                tvGetCode.setText(String.format(targetCachTime, COUNT_DOWN_TOTAL_TIME + ""));
                handler.postDelayed(this, 1000);
            } else {
                tvGetCode.setText(ResetEmailActivity.this.getResources().getString(R.string.mobile_code));
                COUNT_DOWN_TOTAL_TIME = 60;
                tvGetCode.setEnabled(true);
                // This branch posts nothing further, so the loop of ticks ends here.
                handler.removeCallbacks(this);
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a finger-down outside the focused field, the keyboard is hidden and all three fields
        // lose focus. The event is still dispatched normally afterwards, so the tapped view
        // receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isShouldHideInput(view, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    etBindEmail.clearFocus();
                    etEmailCode.clearFocus();
                    etLoginPassword.clearFocus();
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions go to the window first and fall back to onTouchEvent, the same steps the
        // Activity's own dispatch takes for them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its bounds
     * in the window; a null or non-text focus returns false. The comparisons are strict, so a
     * touch exactly on an edge counts as outside. For example, a field at left 100, top 400, 500
     * wide and 120 tall gives right 600 and bottom 520: a touch at (300, 450) returns false and
     * one at (300, 700) returns true.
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
}
