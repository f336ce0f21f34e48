/*
 * Runs the login screen. It checks the account (a mobile number or an email) and the password
 * locally, encrypts the password and posts it to the login endpoint. On success it stores the
 * token, the logged-in flag and the user info, then opens the main screen. After a reply with the
 * too-many-attempts code, the image-code row is shown, and each later login sends the typed image
 * code; that image is fetched and loaded as a gif or png. Other taps open the scanner (once
 * permissions are granted), password reset or registration, or toggle password visibility.
 */
package com.evtelin.signature.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.evtelin.signature.R;
import com.evtelin.signature.bean.LoginBean;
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

/**
 * @Description 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_QR_CODE = 10000;
    private EditText etLoginMobileOrEmail, etLoginInputPassword, etLoginImageValidCode;
    private Button btLogin;
    private TextView tvLoginForgetPassword, tvGetVerificationCode, tvLoginRegister;
    private ImageView ivShowOrHidePassword, ivLoginScan, ivGetVerificationCode;
    /**
     * Starts false, which matches a hidden password; showOrHidePassword flips it before reading
     * it, so it always holds the state just applied.
     */
    private boolean isShowPassword = false;
    /**
     * Created on the first scan tap and reused for later taps.
     */
    private RxPermissions rxPermissions;
    /**
     * Its visibility is the switch that decides whether beginRealLogin sends "gIdentifyNo". In the
     * shown code it is made visible only by the too-many-attempts reply.
     */
    private LinearLayout llGCodeContainer;
    private View viewGCodeCutLine;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The text prompt and the image share one click path, so a tap on an image already shown
        // fetches a new code.
        tvGetVerificationCode = (TextView) findViewById(R.id.tv_get_image_verification_code);
        tvGetVerificationCode.setOnClickListener(this);
        ivGetVerificationCode = (ImageView) findViewById(R.id.iv_get_image_verification_code);
        ivGetVerificationCode.setOnClickListener(this);
        etLoginMobileOrEmail = (EditText) findViewById(R.id.et_login_mobile_or_email);
        etLoginInputPassword = (EditText) findViewById(R.id.et_login_input_password);
        etLoginImageValidCode = (EditText) findViewById(R.id.et_login_image_valid_code);
        btLogin = (Button) findViewById(R.id.bt_login);
        btLogin.setOnClickListener(this);
        tvLoginForgetPassword = (TextView) findViewById(R.id.tv_login_forget_password);
        tvLoginRegister = (TextView) findViewById(R.id.tv_login_register);
        tvLoginForgetPassword.setOnClickListener(this);
        tvLoginRegister.setOnClickListener(this);
        ivShowOrHidePassword = (ImageView) findViewById(R.id.iv_login_show_or_hide_password);
        ivShowOrHidePassword.setOnClickListener(this);
        ivLoginScan = (ImageView) findViewById(R.id.iv_login_scan);
        ivLoginScan.setOnClickListener(this);

        // No visibility is set here, so the layout decides whether the image-code row starts
        // hidden.
        llGCodeContainer = (LinearLayout) findViewById(R.id.ll_g_code);
        viewGCodeCutLine = findViewById(R.id.view_g_code_cut_line);
    }

    @Override
    protected void initData() {

    }

    /**
     * A mobile number or an email address passes, as in login.
     */
    private boolean checkUserAccount() {
        // Trimmed, so leading or trailing spaces do not fail the format checks. When both checks
        // fail, a tip is shown and no request is sent.
        String name = etLoginMobileOrEmail.getText().toString().trim();
        if (!CheckUtil.isMobile(LoginActivity.this, name) && !CheckUtil.isEmail(name)) {
            ShowTipUtil.showTip(LoginActivity.this, getResources().getString(R.string.please_input_right_mobile_or_email), ShowTipUtil.SHORT_TIME);
            return false;
        }
        return true;
    }


    /**
     * Posts the trimmed account as "userAccount". Only a SUCCESS code leads to showImageValidCode;
     * any other code shows a failure tip.
     */
    private void getImageValidCode() {
        String mobile = etLoginMobileOrEmail.getText().toString().trim();
        Map<String, Object> map = new HashMap();
        map.put("userAccount", mobile);
        HttpUtil.getAsyncPostBodyWithCommonHeads(LoginActivity.this, OkHttpConfig.BASE_URL + OkHttpConfig.G_VERIFICATION_CODE,
                map, VerificationCodeBean.class, new NetCallBack<VerificationCodeBean>() {
                    @Override
                    public void onSucceed(VerificationCodeBean bean) {
                        if (TextUtils.equals(OkHttpStatuCode.SUCCESS, bean.code)) {
                            showImageValidCode(bean);
                        } else {
                            ShowTipUtil.showTip(LoginActivity.this, getResources().getString(R.string.get_image_valid_code_fail), ShowTipUtil.SHORT_TIME);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {

                    }
                });

    }


    /**
     * The text prompt is swapped for the image view before the url is checked, so an empty url
     * leaves the image view shown with nothing loaded.
     */
    private void showImageValidCode(VerificationCodeBean bean) {
        tvGetVerificationCode.setVisibility(View.GONE);
        ivGetVerificationCode.setVisibility(View.VISIBLE);

        String url = bean.data;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Takes the text after the last dot, e.g. ".../code.gif" gives "gif". A url with no dot
        // gives lastIndexOf -1, so the whole url is the suffix and matches neither branch below.
        String suffixStr = url.substring(url.lastIndexOf(".") + 1);
        Log.i("SIGN", "成功：" + bean.data);

        // Only "gif" and "png" are loaded, and the match is case-sensitive; any other suffix loads
        // nothing.
        if (suffixStr.equals("gif")) {
            GlideUtil.getInstance().init(this, url, ivGetVerificationCode).loadGif();

        } else if (suffixStr.equals("png")) {
            GlideUtil.getInstance().init(this, url, ivGetVerificationCode).load();

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login: {
                login();
                break;
            }
            case R.id.iv_get_image_verification_code:
            case R.id.tv_get_image_verification_code: {
                // The account must pass the format check first, because the code is requested for
                // that account.
                if (checkUserAccount()) {
                    getImageValidCode();
                }
                break;
            }
            case R.id.iv_login_scan: {
                if (rxPermissions == null) {
                    rxPermissions = new RxPermissions(this);
                }
                // RxPermissions emits one boolean, which is true only when all three permissions
                // are granted. If any is denied, the scanner is not opened and no tip is shown.
                rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(granted -> {
                            if (granted) {
                                ScanQRCodeActivity.jumpToScanQRCodeActivity(LoginActivity.this);
                            }
                        });
                break;
            }
            case R.id.iv_login_show_or_hide_password: {
                showOrHidePassword();
                break;
            }
            case R.id.tv_login_forget_password: {
                FindPasswordActivity.jumpToForgetPasswordActivity(this);
                break;
            }
            case R.id.tv_login_register: {
                RegisterActivity.jumpToRegisterActivity(this);
                break;
            }
        }
    }

    private void showOrHidePassword() {
        isShowPassword = !isShowPassword;
        if (isShowPassword) {
            // Both variants keep TYPE_CLASS_TEXT; only the variation changes.
            etLoginInputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            ivShowOrHidePassword.setImageResource(R.drawable.icon_show_password);
        } else {
            etLoginInputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            ivShowOrHidePassword.setImageResource(R.drawable.icon_hide_password);
        }
        int length = etLoginInputPassword.getText().toString().length();
        //Cursor移动到最后
        etLoginInputPassword.setSelection(length);
    }

    /**
     * Loading is shown before validation, so every early return must hide it again. The checks run
     * in this order: empty account, empty password, account format, password format. The first one
     * that fails decides the tip.
     */
    private void login() {
        showLoading();
        String mobileOrEmail = etLoginMobileOrEmail.getText().toString().trim();
        String password = etLoginInputPassword.getText().toString().trim();
        if (TextUtils.isEmpty(mobileOrEmail)) {
            hideLoading();
            ShowTipUtil.showTip(LoginActivity.this, getResources().getString(R.string.please_input_mobile_or_email), ShowTipUtil.SHORT_TIME);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            hideLoading();
            ShowTipUtil.showTip(LoginActivity.this, getResources().getString(R.string.please_input_password), ShowTipUtil.SHORT_TIME);
            return;
        }
        if (!CheckUtil.isMobile(LoginActivity.this, mobileOrEmail) && !CheckUtil.isEmail(mobileOrEmail)) {
            hideLoading();
            ShowTipUtil.showTip(LoginActivity.this, getResources().getString(R.string.please_input_right_mobile_or_email), ShowTipUtil.SHORT_TIME);
            return;
        }

        //检查密码格式
        if (checkPassword() == false) {
            hideLoading();
            return;
        }
        // beginRealLogin reads the fields again instead of taking these values, so both must trim
        // the same way.
        beginRealLogin();
    }


    private void beginRealLogin(){
        String mobileOrEmail = etLoginMobileOrEmail.getText().toString().trim();
        String password = etLoginInputPassword.getText().toString().trim();
        //进行密码加密
        String newPassword = PasswordEncryptUtil.encryptPassword(password);
        // "plateform" is the key spelled as the server receives it; renaming it changes the
        // request.
        Map<String, Object> map = new HashMap();
        map.put("userAccount", mobileOrEmail);
        map.put("password", newPassword);
        map.put("plateform", "android");
        if(llGCodeContainer.getVisibility() == View.VISIBLE){
            // Spaces are stripped from inside the code too, e.g. "ab 12" is sent as "ab12".
            map.put("gIdentifyNo", etLoginImageValidCode.getText().toString().trim().replace(" ",""));
        }

        HttpUtil.getAsyncPostBodyWithCommonHeads(LoginActivity.this, OkHttpConfig.BASE_URL + OkHttpConfig.LOGIN,
                map, LoginBean.class, new NetCallBack<LoginBean>() {
                    @Override
                    public void onSucceed(LoginBean bean) {
                        hideLoading();
                        // The token, the logged-in flag and the user info are all saved before
                        // MainActivity starts. finish() removes this screen, so Back does not
                        // return to it.
                        if(TextUtils.equals(OkHttpStatuCode.SUCCESS,bean.code)) {
                            saveLoginToken(bean.getData().getToken());
                            saveHasLogin(true);
                            saveUserInfo(bean);
                            MainActivity.jumpToMainActivity(LoginActivity.this);
                            finish();
                        }else if(TextUtils.equals(OkHttpStatuCode.PASSWORD_OVER_THREE_TIME,bean.getCode())){
                            llGCodeContainer.setVisibility(View.VISIBLE);
                            viewGCodeCutLine.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        // Only loading is cleared here; msg is not shown.
                        hideLoading();
                    }
                });

    }



    //只检查密码格式
    private boolean checkPassword() {
        // The length is checked after trimming and the bounds are inclusive: 7 characters fail,
        // while 8 or 16 pass. Then CheckUtil.isContainAll must also accept it. Each failure shows
        // its own tip and returns false.
        String password = etLoginInputPassword.getText().toString().trim();
        int passwordLength = password.length();
        if (TextUtils.isEmpty(password)) {
            ShowTipUtil.showTip(this, getResources().getString(R.string.please_input_password), ShowTipUtil.SHORT_TIME);
            return false;
        }
        if (passwordLength < 8 || passwordLength > 16) {
            ShowTipUtil.showTip(this, getResources().getString(R.string.please_input_password_at_least_8_at_most_16), ShowTipUtil.SHORT_TIME);
            return false;
        }
        if (!CheckUtil.isContainAll(password)) {
            ShowTipUtil.showTip(this, getResources().getString(R.string.please_input_type_contain_all), ShowTipUtil.SHORT_TIME);
            return false;
        }

        return true;
    }

    public static void jumpToLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // Alone in a new task: replies that force a logout together leave one login screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * 点击空白区域隐藏输入框
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only ACTION_DOWN is examined. If the focused view is an EditText and the press lands
        // outside it, the keyboard is hidden and all three inputs lose focus. The event is still
        // dispatched, so the tapped view gets it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    etLoginImageValidCode.clearFocus();
                    etLoginInputPassword.clearFocus();
                    etLoginMobileOrEmail.clearFocus();
                }
            }
            return super.dispatchTouchEvent(ev);
        }

        // Other actions go to the window first and fall back to onTouchEvent when nothing consumes
        // them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * A null focus or a view that is not an EditText returns false, so the keyboard is kept. The
     * bounds come from the window position plus the size, and the checks are strict: with left 100
     * and width 200, x 150 is inside (false), but x 300 equals right and counts as outside (true).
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
