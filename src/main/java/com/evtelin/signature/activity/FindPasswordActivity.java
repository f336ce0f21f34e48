/*
 * Runs the forgot-password screen: the user enters a mobile number, requests an image code and an
 * SMS code, types a new password and submits everything to the server. onClick handles every
 * clickable view wired in initView. Each action first runs the check methods, which show a tip and
 * return false at the first problem, and only then starts an asynchronous POST through HttpUtil.
 * Requesting the SMS code disables its view and starts a countdown that handler and timeRunnable
 * drive through the shared COUNT_DOWN_TOTAL_TIME. dispatchTouchEvent hides the keyboard when the
 * user taps outside the focused field.
 */
package com.evtelin.signature.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelin.signature.R;
import com.evtelin.signature.bean.ChangePasswordBean;
import com.evtelin.signature.bean.CheckImageValidCodeBean;
import com.evtelin.signature.bean.VerificationCodeBean;
import com.evtelin.signature.httptemporary.HttpUtil;
import com.evtelin.signature.httptemporary.NetCallBack;
import com.evtelin.signature.httptemporary.OkHttpConfig;
import com.evtelin.signature.httptemporary.OkHttpStatuCode;
import com.evtelin.signature.util.CheckUtil;
import com.evtelin.signature.util.GlideUtil;
import com.evtelin.signature.util.PasswordEncryptUtil;
import com.evtelin.signature.util.ShowTipUtil;

import java.util.HashMap;
import java.util.Map;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText etFindPasswordMobile, etFindPasswordImageValidCode, etFindPasswordMobileValidCode, etFindPasswordNewPassword;
    private Button btFindPasswordChangePassword;
    /**
     * Starts false, matching the hidden-password input; showOrHidePassword flips it before
     * choosing the input type.
     */
    private boolean isShowPassword = false;
    private ImageView ivImageValidCode, ivShowOrHidePassword;
    private TextView tvMobileValidCode, tvIamgeValidCode;
    private LinearLayout llFindPasswordBack;

    /**
     * Created in a field initializer on the thread that builds the activity, so it posts to the
     * main looper and timeRunnable can update views directly.
     */
    private Handler handler = new Handler();
    /**
     * Seconds left in the SMS countdown; timeRunnable decrements it and sets it back to 60 when it
     * reaches zero, so each new request starts a full minute.
     */
    private int COUNT_DOWN_TOTAL_TIME = 60;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_find_password;
    }

    @Override
    protected void initData() {

    }

    /**
     * 用runnable开启倒计时效果
     */
    private Runnable timeRunnable = new Runnable() {

        @Override
        public void run() {
            // Trace from 60: the first run shows 59 and each later run shows one less, once per
            // second; the run that finds 0 restores the label, resets the count and re-enables the
            // view, about 60 s after the tap.
            if (COUNT_DOWN_TOTAL_TIME > 0) {
                COUNT_DOWN_TOTAL_TIME--;
                String countTime = String.format(getResources().getString(R.string.count_time_by_60), "" + COUNT_DOWN_TOTAL_TIME);
                tvMobileValidCode.setText(countTime);
                // Reschedules itself; the chain ends only in the else branch or when onDestroy
                // removes the callback.
                handler.postDelayed(this, 1000);
            } else {
                tvMobileValidCode.setText(getResources().getString(R.string.mobile_code));
                COUNT_DOWN_TOTAL_TIME = 60;
                tvMobileValidCode.setEnabled(true);
                // Drops any still-queued copy of this runnable so no second chain keeps ticking.
                handler.removeCallbacks(this);
            }
        }
    };

    /**
     * 开始计时,用于重新获取验证码的倒计时
     */
    private void countTime() {
        // The first tick runs after 100 ms, so the label switches to the countdown almost at once
        // instead of after a full second.
        handler.postDelayed(timeRunnable, 100);
    }

    @Override
    protected void initView() {
        //初始化控件
        //手机号
        etFindPasswordMobile = (EditText) findViewById(R.id.et_find_password_mobile);

        //图片验证码
        etFindPasswordImageValidCode = (EditText) findViewById(R.id.et_find_password_image_validCode);

        //手机验证码
        etFindPasswordMobileValidCode = (EditText) findViewById(R.id.et_find_password_mobile_validCode);

        //密码
        etFindPasswordNewPassword = (EditText) findViewById(R.id.et_find_password_new_Password);

        //修改密码
        btFindPasswordChangePassword = (Button) findViewById(R.id.bt_find_password_change_password);
        // Every clickable view shares this activity as its listener; onClick tells them apart by
        // view id.
        btFindPasswordChangePassword.setOnClickListener(this);

        //图片验证码
        ivImageValidCode = (ImageView) findViewById(R.id.iv_find_password_get_image_verification_code);
        // Placeholder text shown until an image code arrives; showImageValidCode then hides it and
        // shows ivImageValidCode, and a tap on either view requests a code.
        tvIamgeValidCode = (TextView) findViewById(R.id.tv_find_password_get_image_verification_code);

        //手机验证码
        tvMobileValidCode = (TextView) findViewById(R.id.tv_find_password_get_mobile_valid_code);

        //设置监听
        ivImageValidCode.setOnClickListener(this);
        tvIamgeValidCode.setOnClickListener(this);
        tvMobileValidCode.setOnClickListener(this);

        //退出
        llFindPasswordBack = (LinearLayout) findViewById(R.id.ll_find_password_back);
        llFindPasswordBack.setOnClickListener(this);

        //隐藏或显示密码
        ivShowOrHidePassword = (ImageView) findViewById(R.id.iv_find_password_show_or_hide_password);
        ivShowOrHidePassword.setOnClickListener(this);
    }

    /**
     * 校验验证码
     */
    private void checkImageValidCodeFromServer() {
        String mobile = etFindPasswordMobile.getText().toString().trim();
        String imageValidCode = etFindPasswordImageValidCode.getText().toString().trim();
        Map<String, String> map = new HashMap<>();
        map.put("userAccount", mobile);
        map.put("gIdentifyNo", imageValidCode);
        HttpUtil.getAsyncPostBodyWithCommonHeads(this, OkHttpConfig.BASE_URL + OkHttpConfig.CHECK_IMAGE_VALIDCODE, map, CheckImageValidCodeBean.class, new NetCallBack<CheckImageValidCodeBean>() {
            @Override
            public void onSucceed(CheckImageValidCodeBean result) {
                if (TextUtils.equals(OkHttpStatuCode.SUCCESS, result.code)) {

                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * 校验验证码
     */
    private void checkMobileValidCodeFromServer() {
        Map<String, String> map = new HashMap<>();
        String mobile = etFindPasswordMobile.getText().toString().trim();
        String mobileValidCode = etFindPasswordMobileValidCode.getText().toString().trim();
        map.put("userAccount", mobile);
        map.put("tel", mobile);
        map.put("pIdentifyNo", mobileValidCode);
        HttpUtil.getAsyncPostBodyWithCommonHeads(this, OkHttpConfig.BASE_URL + OkHttpConfig.CHECK_P_VERIFICATION_CODE, map, VerificationCodeBean.class, new NetCallBack<VerificationCodeBean>() {
            @Override
            public void onSucceed(VerificationCodeBean result) {
                if (TextUtils.equals(OkHttpStatuCode.SUCCESS, result.code)) {
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }


    /**
     * 修改密码
     */
    private void changePassword() {
        String mobile = etFindPasswordMobile.getText().toString().trim();
        String imageValidCode = etFindPasswordImageValidCode.getText().toString().trim();
        String mobileValidCode = etFindPasswordMobileValidCode.getText().toString().trim();
        // The variable first holds the plain trimmed input and is then replaced by the encrypted
        // form, so only the encrypted value goes into the request; trimming matches
        // checkNewPasswordNotEmpty, which measured the trimmed text.
        String encryptedPassword = etFindPasswordNewPassword.getText().toString().trim();
        encryptedPassword = PasswordEncryptUtil.encryptPassword(encryptedPassword);
        Map<String, String> map = new HashMap<>();
        map.put("tel", mobile);
        map.put("gIdentifyNo", imageValidCode);
        map.put("pIdentifyNo", mobileValidCode);
        // The mobile number is sent only under "tel" here, together with both codes and the
        // encrypted password.
        map.put("newPassword", encryptedPassword);
        HttpUtil.getAsyncPostBodyWithCommonHeads(this, OkHttpConfig.BASE_URL + OkHttpConfig.FORGET_PASSWORD, map, ChangePasswordBean.class, new NetCallBack<ChangePasswordBean>() {
            @Override
            public void onSucceed(ChangePasswordBean result) {
                // Only a success code shows the tip and closes the screen; any other code or a
                // failure leaves the form as it is, so the user can correct it and submit again.
                if (TextUtils.equals(OkHttpStatuCode.SUCCESS, result.code)) {
                    ShowTipUtil.showTip(FindPasswordActivity.this, getResources().getString(R.string.change_password_success), ShowTipUtil.SHORT_TIME);
                    finish();
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * 检验新密码是否正确的格式
     */
    private boolean checkNewPasswordNotEmpty() {
        String password = etFindPasswordNewPassword.getText().toString().trim();
        // Length is taken after trimming, so surrounding spaces do not count. The accepted range
        // is 8 to 16 inclusive: a 7-character password gets the length tip, while a 16-character
        // one goes on to CheckUtil.isContainAll.
        int passwordLength = password.length();
        // The checks run in order and stop at the first failure, so the user sees exactly one tip
        // per attempt.
        if (TextUtils.isEmpty(password)) {
            ShowTipUtil.showTip(this, getResources().getString(R.string.please_input_password), ShowTipUtil.SHORT_TIME);
            return false;
        } else if (passwordLength < 8 || passwordLength > 16) {
            ShowTipUtil.showTip(this, getResources().getString(R.string.please_input_password_at_least_8_at_most_16), ShowTipUtil.SHORT_TIME);
            return false;
        } else if (!CheckUtil.isContainAll(password)) {
            ShowTipUtil.showTip(this, getResources().getString(R.string.please_input_type_contain_all), ShowTipUtil.SHORT_TIME);
            return false;
        } else return true;
    }

    /**
     * 检验手机验证码是否为空
     */
    private boolean checkMobileValidCodeNotEmpty() {
        if (TextUtils.isEmpty(etFindPasswordMobileValidCode.getText().toString().trim())) {
            ShowTipUtil.showTip(this, getResources().getString(R.string.please_input_mobile_valid_code), ShowTipUtil.SHORT_TIME);
            return false;
        }
        return true;
    }

    /**
     * 检验图片验证码是否为空
     */
    private boolean checkImageValidCodeNotEmpty() {
        if (TextUtils.isEmpty(etFindPasswordImageValidCode.getText().toString().trim())) {
            ShowTipUtil.showTip(this, getResources().getString(R.string.please_input_image_valid_code), ShowTipUtil.SHORT_TIME);
            return false;
        }
        return true;
    }

    /**
     * 判断账号是否为正确的电话号码
     */
    private boolean checkUserAccount() {
        // Also guards both code requests in onClick, so no request is sent for a number that
        // CheckUtil.isMobile rejects.
        if (!CheckUtil.isMobile(this, etFindPasswordMobile.getText().toString().trim())) {
            ShowTipUtil.showTip(this, getResources().getString(R.string.please_input_right_mobile), ShowTipUtil.SHORT_TIME);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_find_password_change_password:
                //修改密码
                if (!checkUserAccount()) {
                    return;
                }
                if (!checkImageValidCodeNotEmpty()) {
                    return;
                }
                if (!checkMobileValidCodeNotEmpty()) {
                    return;
                }
                if (!checkNewPasswordNotEmpty()) {
                    return;
                }
                changePassword();
                break;
            case R.id.iv_find_password_get_image_verification_code:
            case R.id.tv_find_password_get_image_verification_code:
                //获取图片验证码
                if (!checkUserAccount()) {
                    return;
                }
                // Each tap on either view asks for a new image, which replaces the one shown.
                getImageValidCode();
                break;
            case R.id.iv_find_password_show_or_hide_password:
                //显示或隐藏密码
                showOrHidePassword();
                break;
            case R.id.ll_find_password_back:
                //后退
                finish();
                break;
            case R.id.tv_find_password_get_mobile_valid_code:
                //获取手机验证码
                if (!checkUserAccount()) {
                    return;
                }
                // Disabled before the request so repeated taps during the countdown do nothing;
                // only the final tick of timeRunnable enables it again.
                tvMobileValidCode.setEnabled(false);
                getMobileValidCode();
                // The countdown starts at once, whether or not the SMS request later succeeds.
                countTime();
                break;
            default:
                break;
        }
    }

    /**
     * 获取图片验证码
     */
    private void getImageValidCode() {
        String mobile = etFindPasswordMobile.getText().toString().trim();
        Map<String, String> map = new HashMap<>();
        map.put("userAccount", mobile);
        HttpUtil.getAsyncPostBodyWithCommonHeads(FindPasswordActivity.this, OkHttpConfig.BASE_URL + OkHttpConfig.G_VERIFICATION_CODE, map, VerificationCodeBean.class, new NetCallBack<VerificationCodeBean>() {
            @Override
            public void onSucceed(VerificationCodeBean result) {
                if (TextUtils.equals(OkHttpStatuCode.SUCCESS, result.code)) {
                    showImageValidCode(result);
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * 获取手机验证码
     */
    private void getMobileValidCode() {
        String mobile = etFindPasswordMobile.getText().toString().trim();
        Map<String, String> map = new HashMap<>();
        map.put("userAccount", mobile);
        map.put("tel", mobile);
        HttpUtil.getAsyncPostBodyWithCommonHeads(this, OkHttpConfig.BASE_URL + OkHttpConfig.P_VERIFICATION_CODE, map, VerificationCodeBean.class, new NetCallBack<VerificationCodeBean>() {
            @Override
            public void onSucceed(VerificationCodeBean result) {
                if (TextUtils.equals(OkHttpStatuCode.SUCCESS, result.code)) {
                    ShowTipUtil.showTip(FindPasswordActivity.this, getResources().getString(R.string.get_mobile_valid_code_success), ShowTipUtil.SHORT_TIME);
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }


    /**
     * 显示图片验证码
     */
    private void showImageValidCode(VerificationCodeBean result) {
        tvIamgeValidCode.setVisibility(View.GONE);
        ivImageValidCode.setVisibility(View.VISIBLE);
        // The data field holds the image location; even when it is empty, the placeholder text
        // stays hidden and the empty image view stays visible.
        String imageUrl = result.data;
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        // The type is the text after the last dot, e.g. ".../code.gif" gives "gif" and uses the
        // animated loader. With no dot, lastIndexOf returns -1 and the whole string is compared.
        // Any value other than exactly "gif" or "png", case included, loads nothing.
        String subString = imageUrl.substring(imageUrl.lastIndexOf(".") + 1);
        if (subString.equals("gif")) {
            GlideUtil.getInstance().init(this, imageUrl, ivImageValidCode).loadGif();
        } else if (subString.equals("png")) {
            GlideUtil.getInstance().init(this, imageUrl, ivImageValidCode).load();
        }
    }

    /**
     * 显示或隐藏密码
     */
    private void showOrHidePassword() {
        isShowPassword = !isShowPassword;
        if (isShowPassword) {
            //显示密码
            etFindPasswordNewPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            ivShowOrHidePassword.setImageResource(R.drawable.icon_show_password);
        } else {
            //隐藏密码
            etFindPasswordNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            ivShowOrHidePassword.setImageResource(R.drawable.icon_hide_password);
        }
        // Puts the cursor after the last character once the input type has changed, so typing
        // continues at the end.
        int strLength = etFindPasswordNewPassword.getText().toString().length();
        //设置光标
        etFindPasswordNewPassword.setSelection(strLength);
    }

    /**
     * 跳转忘记密码
     */
    public static void jumpToForgetPasswordActivity(Context context){
        // Static entry point; a caller needs only a Context.
        Intent intent = new Intent(context,FindPasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Stops a countdown still in progress so timeRunnable does not touch the views of a
            // destroyed activity.
            handler.removeCallbacks(timeRunnable);
        }
    }

    /**
     * 重写dispatchTouch方法，点击空白清除焦点，
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial touch-down decides about the keyboard; the event is still passed on
        // normally, so the tapped view still gets its click.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(FindPasswordActivity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // All four fields lose focus, not only the one that had it, so no field keeps
                    // the cursor after the keyboard is hidden.
                    etFindPasswordImageValidCode.clearFocus();
                    etFindPasswordMobile.clearFocus();
                    etFindPasswordMobileValidCode.clearFocus();
                    etFindPasswordNewPassword.clearFocus();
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
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns false when nothing has focus or the focused view is not an EditText, so such
        // taps never hide the keyboard.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置  
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Bounds are exclusive and in window space, like getLocationInWindow. Example: a field
            // at (40, 200) with width 600 and height 100 accepts x from 41 to 639 and y from 201
            // to 299. A tap at (100, 250) keeps the keyboard, and a tap at (100, 350) hides it.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
