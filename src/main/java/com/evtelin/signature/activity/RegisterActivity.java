/*
 * Runs the account sign-up screen, where the user enters a mobile number, a password twice, an
 * image code and an SMS code, and picks a person or company account. All taps go through onClick.
 * A valid mobile number unlocks fetching the image code and requesting the SMS code, and the SMS
 * request starts a 60-second countdown driven by a Handler on the main thread. Registration runs
 * field checks in registerUser, then realRegister checks the agreement and the password rules and
 * posts the form with an encrypted password. The activity closes only on a success code. Touches
 * outside the focused input hide the keyboard.
 */
package com.evtelin.signature.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtelin.signature.R;
import com.evtelin.signature.bean.CheckImageValidCodeBean;
import com.evtelin.signature.bean.RegisterBean;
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

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private Button btRegister;
    private EditText etRegisterMobile;
    private EditText etRegisterPassword, etRegisterPasswordAgain;
    private EditText etRegisterMobileValidCode;
    private TextView tvRegisterGetMobileValidCode;
    private ImageView ivLoginCheckOrNot;
    private ImageView ivShowOrHidePassword;
    /**
     * Tracks whether the first password field currently shows plain text; showOrHidePassword flips
     * it and picks the input type and icon to match.
     */
    private boolean isShowPassword = false;
    /**
     * Set by tapping the agreement checkbox icon; realRegister refuses to submit while it is
     * false.
     */
    private boolean isReadLaw = false;
    private TextView tvRegisterGoToLogin;
    /**
     * Mutually exclusive selection indicators for the person and company options; exactly one is
     * VISIBLE after a tap.
     */
    private View viewPerson;
    private View viewCompany;
    //    true 企业
    private boolean clcikCompany = false;
    private EditText etRegisterGetImageCode;
    private TextView tvGetVerificationCode;
    private ImageView ivGetVerificationCode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }


    @Override
    protected void initView() {
        //设置全屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Every clickable view below registers this activity as its listener, so onClick's switch
        // on the view id is the single place where taps are handled.
        etRegisterMobile = findViewById(R.id.et_register_mobile);
        etRegisterPassword = findViewById(R.id.et_register_password);
        etRegisterPasswordAgain = findViewById(R.id.et_register_password_again);
        etRegisterGetImageCode = findViewById(R.id.et_image_valid_code);
        etRegisterMobileValidCode = findViewById(R.id.et_register_mobile_validCode);
        tvRegisterGetMobileValidCode = findViewById(R.id.tv_register_get_mobile_validCode);
        ivLoginCheckOrNot = findViewById(R.id.iv_login_check_or_not);
        btRegister = findViewById(R.id.bt_register);
        tvRegisterGetMobileValidCode.setOnClickListener(this);
        btRegister.setOnClickListener(this);

        tvGetVerificationCode = findViewById(R.id.tv_get_image_verification_code);
        tvGetVerificationCode.setOnClickListener(this);

        ivGetVerificationCode = findViewById(R.id.iv_get_image_verification_code);
        ivGetVerificationCode.setOnClickListener(this);

        ivShowOrHidePassword = findViewById(R.id.iv_register_show_or_hide_password);
        ivShowOrHidePassword.setOnClickListener(this);

        tvRegisterGoToLogin = findViewById(R.id.tv_register_go_to_login);
        tvRegisterGoToLogin.setOnClickListener(this);

        ivLoginCheckOrNot.setOnClickListener(this);

        viewPerson = findViewById(R.id.view_person);
        viewCompany = findViewById(R.id.view_company);

        // The two option rows are only needed to attach listeners, so they stay local; the
        // indicator views are kept in fields because onClick toggles them.
        RelativeLayout rlPerson = findViewById(R.id.rl_person);
        RelativeLayout rlCompany = findViewById(R.id.rl_company);

        TextView tvReadLawContract = findViewById(R.id.tv_read_law_contract);

        rlPerson.setOnClickListener(this);

        rlCompany.setOnClickListener(this);

        tvReadLawContract.setOnClickListener(this);


    }


    private void showImageValidCode(VerificationCodeBean verificationCodeBean) {
        // The placeholder text is swapped for the image view before the URL is checked, so an
        // empty URL leaves the image view shown with nothing loaded into it.
        tvGetVerificationCode.setVisibility(View.GONE);
        ivGetVerificationCode.setVisibility(View.VISIBLE);

        String imageUrl = verificationCodeBean.data;

        if (TextUtils.isEmpty(imageUrl))
            return;
        // Takes the text after the last dot as the file type, e.g. "x/code.gif" gives "gif"; with
        // no dot, lastIndexOf returns -1 and the whole URL becomes the suffix.
        String suffix = imageUrl.substring(imageUrl.lastIndexOf(".") + 1);

        Log.i("SIGN", "成功：" + verificationCodeBean.data);

        // Only exact lowercase "gif" and "png" suffixes are loaded, gif through the animated path;
        // any other suffix, including "PNG", loads nothing.
        if (suffix.equals("gif"))
            GlideUtil.getInstance().init(this, imageUrl, ivGetVerificationCode).loadGif();
        else if (suffix.equals("png"))
            GlideUtil.getInstance().init(this, imageUrl, ivGetVerificationCode).load();
    }

    private void getImageValidCode() {
        // Only leading and trailing spaces are trimmed here, while registerUser also strips inner
        // spaces, so the account sent here can differ from the one registered.
        final String mobileNumber = etRegisterMobile.getText().toString().trim();

        Map<String, String> map = new HashMap<>();
        map.put("userAccount", mobileNumber);

        HttpUtil.getAsyncPostBodyWithCommonHeads(this, OkHttpConfig.BASE_URL + OkHttpConfig.G_VERIFICATION_CODE, map, VerificationCodeBean.class, new NetCallBack<VerificationCodeBean>() {
            @Override
            public void onSucceed(VerificationCodeBean result) {
                // A non-success code shows a failure tip; only a success code replaces the
                // placeholder with the image.
                if (TextUtils.equals(OkHttpStatuCode.SUCCESS, result.code)) {
                    showImageValidCode(result);
                } else {
                    ShowTipUtil.showTip(RegisterActivity.this, getResources().getString(R.string.get_image_valid_code_fail), ShowTipUtil.SHORT_TIME);
                }
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
//            注册
            case R.id.bt_register:
                registerUser();
                break;
//            获取验证码
            case R.id.tv_get_image_verification_code:
            // Both the placeholder text and the loaded image trigger a fetch, so tapping the image
            // requests a fresh code; either way the mobile number must pass
            // checkIsRightUserAccount first.
            case R.id.iv_get_image_verification_code:
                if (checkIsRightUserAccount()) {
                    getImageValidCode();
                }
                break;
            case R.id.iv_login_check_or_not:
                // The icon is chosen from the old flag value and the flag is flipped afterwards,
                // so icon and flag stay in step: icon_check means isReadLaw is now true.
                if (isReadLaw)
                    ivLoginCheckOrNot.setImageResource(R.drawable.icon_not_check);
                else
                    ivLoginCheckOrNot.setImageResource(R.drawable.icon_check);
                isReadLaw = !isReadLaw;
                break;
            case R.id.iv_register_show_or_hide_password:
                showOrHidePassword();
                break;
            case R.id.rl_company:
                // INVISIBLE keeps the hidden indicator's layout space, so switching options does
                // not shift the rows; clcikCompany later selects the "type" value sent on
                // registration.
                viewPerson.setVisibility(View.INVISIBLE);
                viewCompany.setVisibility(View.VISIBLE);
                clcikCompany = true;
                break;
            case R.id.rl_person:
                viewPerson.setVisibility(View.VISIBLE);
                viewCompany.setVisibility(View.INVISIBLE);
                clcikCompany = false;
                break;
            case R.id.tv_read_law_contract:
                UserRegisterAgreementActivity.jumpToUserAgreement(this);
                break;
            case R.id.tv_register_get_mobile_validCode:
                if (checkIsRightUserAccount()) {
                    getMobileValidCode();
                    // The button is disabled as soon as the request is sent, whatever the
                    // response, so repeated taps cannot start a second countdown; the countdown's
                    // last tick enables it again.
                    tvRegisterGetMobileValidCode.setEnabled(false);
                    countTime();
                }
                break;
            case R.id.tv_register_go_to_login:
                // Closing this screen returns the user to whichever screen opened it.
                finish();
                break;
            default:
                break;
        }
    }

    private void countTime() {
        // The first tick runs after 100 ms and each later one 1000 ms apart: the label shows 59
        // almost at once, reaches 0 after about 59.1 s, and the tick after that resets the label
        // and re-enables the button.
        handler.postDelayed(timeRunnable, 100);
    }


    private void showOrHidePassword() {
        isShowPassword = !isShowPassword;

        //改变EdiText中显示的文字
        if (isShowPassword) {
            // Only the first password field is switched; the confirmation field keeps its own
            // input type.
            etRegisterPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            ivShowOrHidePassword.setImageResource(R.drawable.icon_show_password);
        } else {
            etRegisterPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            ivShowOrHidePassword.setImageResource(R.drawable.icon_hide_password);
        }
        // Changing the input type can move the cursor, so it is placed back at the end of the
        // current text.
        int passwordLength = etRegisterPassword.getText().toString().length();
        etRegisterPassword.setSelection(passwordLength);
    }


    /**
     * Checks run in this order and stop at the first failure: mobile present and valid, password
     * present, image code present, mobile code present. Then realRegister checks the agreement,
     * length, that both entries match and character mix.
     */
    private void registerUser() {

        // Inner spaces are removed as well, so "138 0000 0000" is checked and sent as one
        // eleven-digit string.
        String mobile = etRegisterMobile.getText().toString().trim().replace(" ", "");

        //校验手机格式是否正确
        if (TextUtils.isEmpty(mobile)) {
            ShowTipUtil.showTip(this, getResources().getString(R.string.please_input_mobile), ShowTipUtil.SHORT_TIME);
            return;
        } else if (!CheckUtil.isMobile(this, mobile)) {
            ShowTipUtil.showTip(this, getResources().getString(R.string.please_input_right_mobile), ShowTipUtil.SHORT_TIME);
            return;
        }

        if (!checkPasswordIsNotEmpty())
            return;

        // The image code is only checked for presence here; its value is sent with the
        // registration request rather than verified separately.
        String imageCode  = etRegisterGetImageCode.getText().toString().trim();

        if (TextUtils.isEmpty(imageCode)){
            ShowTipUtil.showTip(RegisterActivity.this, getResources().getString(R.string.please_input_image_valid_code), ShowTipUtil.SHORT_TIME);
            return;
        }else {
            //校验手机验证码
            if (!checkValidCodeIsNotEmpty()) {
                return;
            }else {
                realRegister();
            }
        }

    }

    private void cheValidCodeFromService() {
        //校验手机验证码
        Map<String,String> checkValidCodeMap = new HashMap<>();

        // Sends the trimmed mobile number as both userAccount and tel, with the SMS code stripped
        // of all spaces as pIdentifyNo.
        String mobile = etRegisterMobile.getText().toString().trim();
        String mobileValidCode = etRegisterMobileValidCode.getText().toString().trim().replace(" ", "");

        checkValidCodeMap.put("userAccount",mobile);
        checkValidCodeMap.put("tel",mobile);
        checkValidCodeMap.put("pIdentifyNo",mobileValidCode);

        HttpUtil.getAsyncPostBodyWithCommonHeads(this, OkHttpConfig.BASE_URL + OkHttpConfig.CHECK_P_VERIFICATION_CODE, checkValidCodeMap, VerificationCodeBean.class, new NetCallBack<VerificationCodeBean>() {
            @Override
            public void onSucceed(VerificationCodeBean result) {
                TextUtils.equals(OkHttpStatuCode.SUCCESS,result.code);
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    private void checkImageCodeFromService() {
        // Posts the account with the entered image code as gIdentifyNo and shows a failure tip for
        // any non-success code; a success code shows nothing.
        final String mobile = etRegisterMobile.getText().toString().trim();
        String imageValidCode = etRegisterGetImageCode.getText().toString().trim();
        Map<String,String> checkImageCodeMap = new HashMap<>();

        checkImageCodeMap.put("userAccount",mobile);
        checkImageCodeMap.put("gIdentifyNo",imageValidCode);

        HttpUtil.getAsyncPostBodyWithCommonHeads(this, OkHttpConfig.BASE_URL + OkHttpConfig.CHECK_IMAGE_VALIDCODE, checkImageCodeMap, CheckImageValidCodeBean.class, new NetCallBack<CheckImageValidCodeBean>() {
            @Override
            public void onSucceed(CheckImageValidCodeBean result) {
                if (!TextUtils.equals(OkHttpStatuCode.SUCCESS,result.code))
                    ShowTipUtil.showTip(RegisterActivity.this, getResources().getString(R.string.check_image_valid_code_fail), ShowTipUtil.SHORT_TIME);
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    private void realRegister() {
        // The agreement is checked before any password rule, so an unticked box is reported first
        // even when the passwords are also wrong.
        if (!isReadLaw) {
            ShowTipUtil.showTip(this, getResources().getString(R.string.please_must_accept_read_law_contract), ShowTipUtil.SHORT_TIME);
            return;
        }

        String password = etRegisterPassword.getText().toString().trim();
        String passwordConfirm = etRegisterPasswordAgain.getText().toString().trim();

        // Lengths are counted after trimming, so "  abcdefg1 " counts as 8 characters and passes
        // the lower bound.
        int passwordNumber = password.length();
        int passwordConfirmNumber = passwordConfirm.length();

        // Both entries must be 8 to 16 characters inclusive; one length message covers either
        // entry failing, before the entries are compared.
        if (passwordNumber < 8 || passwordNumber > 16 || passwordConfirmNumber < 8 || passwordConfirmNumber > 16) {
            ShowTipUtil.showTip(this, getResources().getString(R.string.please_input_password_at_least_8_at_most_16), ShowTipUtil.SHORT_TIME);
            return;
        } else {
            // The comparison is exact and case-sensitive on the trimmed strings.
            if (!password.equals(passwordConfirm)) {
                ShowTipUtil.showTip(this, getResources().getString(R.string.input_twice_password_is_diffient), ShowTipUtil.SHORT_TIME);
                return;
            }
            // Only the first entry is checked for the required character mix; it equals the
            // confirmation at this point, so one check covers both.
            if (!CheckUtil.isContainAll(password)) {
                ShowTipUtil.showTip(this, getResources().getString(R.string.please_input_type_contain_all), ShowTipUtil.SHORT_TIME);
                return;
            }
            //组装注册数据
            Map<String, String> map = new HashMap<>();

            // The mobile number, with all spaces removed, serves as both the account name and the
            // telephone number.
            String userAccount = etRegisterMobile.getText().toString().trim().replace(" ", "");
            String telePhone = userAccount;
            // The trimmed text that passed the checks is encrypted, as login sends it.
            String passWord = PasswordEncryptUtil.encryptPassword(etRegisterPassword.getText().toString().trim());
            // Both codes have all spaces removed, so a code typed as "12 34" is sent as "1234".
            String pIdentityCode = etRegisterMobileValidCode.getText().toString().trim().replace(" ", "");
            String gIdentityCode = etRegisterGetImageCode.getText().toString().trim().replace(" ","");

            map.put("userAccount", userAccount);
            map.put("tel", telePhone);
            map.put("password", passWord);
            map.put("pIdentifyNo", pIdentityCode);
            map.put("gIdentifyNo", gIdentityCode);

            // Company accounts are sent as type "2" and person accounts as type "1"; the person
            // option is the default because clcikCompany starts false.
            if (clcikCompany)
                map.put("type", "2");
            else
                map.put("type", "1");

            HttpUtil.getAsyncPostBodyWithCommonHeads(this, OkHttpConfig.BASE_URL + OkHttpConfig.USER_REGISTER, map, RegisterBean.class, new NetCallBack<RegisterBean>() {
                @Override
                public void onSucceed(RegisterBean result) {
                    // Only a success code shows the tip and closes the screen. Any other code
                    // leaves the form as it is, with the server's message shown by HttpUtil.
                    if (TextUtils.equals(OkHttpStatuCode.SUCCESS, result.code)) {
                        ShowTipUtil.showTip(RegisterActivity.this, getResources().getString(R.string.register_success), ShowTipUtil.SHORT_TIME);
                        finish();
                    }
                }

                @Override
                public void onFailure(String message) {
                }
            });

        }
    }


    private boolean checkValidCodeIsNotEmpty() {
        // Whitespace-only input counts as empty because the text is trimmed first.
        if (TextUtils.isEmpty(etRegisterMobileValidCode.getText().toString().trim())) {
            ShowTipUtil.showTip(this, getResources().getString(R.string.please_input_mobile_valid_code), ShowTipUtil.SHORT_TIME);
            return false;
        }
        return true;
    }

    private boolean checkPasswordIsNotEmpty() {
        String password = etRegisterPassword.getText().toString().trim();
        String passwordConfirm = etRegisterPasswordAgain.getText().toString().trim();

        // A single tip covers either password entry being empty, so the user is not told which one
        // is missing.
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordConfirm)) {
            ShowTipUtil.showTip(this, getResources().getString(R.string.please_input_password), ShowTipUtil.SHORT_TIME);
            return false;
        }
        return true;
    }

    private void getMobileValidCode() {

        Map<String, String> map = new HashMap<>();
        // Sends the trimmed mobile number as both userAccount and tel; only a success code shows a
        // tip, and the countdown runs regardless of the outcome.
        String mobile = etRegisterMobile.getText().toString().trim();
        map.put("userAccount", mobile);
        map.put("tel", mobile);

        HttpUtil.getAsyncPostBodyWithCommonHeads(this, OkHttpConfig.BASE_URL + OkHttpConfig.P_VERIFICATION_CODE, map, VerificationCodeBean.class, new NetCallBack<VerificationCodeBean>() {
            @Override
            public void onSucceed(VerificationCodeBean result) {
                if (TextUtils.equals(OkHttpStatuCode.SUCCESS, result.code)) {
                    ShowTipUtil.showTip(RegisterActivity.this, getResources().getString(R.string.get_mobile_valid_code_success), ShowTipUtil.SHORT_TIME);
                }
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }


    private boolean checkIsRightUserAccount() {
        // Format checking is delegated to CheckUtil.isMobile on the trimmed text; an empty field
        // is reported with the same wrong-number tip.
        if (!CheckUtil.isMobile(this, etRegisterMobile.getText().toString().trim())) {
            ShowTipUtil.showTip(this, getResources().getString(R.string.please_input_right_mobile), ShowTipUtil.SHORT_TIME);
            return false;
        }
        return true;
    }


    public static void jumpToRegisterActivity(Context context) {
        // Plain start with no extras, so the screen always opens with an empty form and the person
        // option selected.
        context.startActivity(new Intent(context, RegisterActivity.class));
    }


    /**
     * Created when the activity is constructed on the main thread, so the countdown runnable
     * posted to it runs on the main thread and may update the button text.
     */
    private Handler handler = new Handler();
    /**
     * Despite its constant-style name this is the live countdown counter: each tick decrements it
     * and the final tick restores it to 60 for the next request.
     */
    private int COUNT_DOWN_TOTAL_TIME = 60;
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            // The counter is decremented before display, so the sequence shown is 59, 58 and so on
            // down to 0, and the tick after 0 restores the label.
            if (COUNT_DOWN_TOTAL_TIME > 0) {
                COUNT_DOWN_TOTAL_TIME -= 1;
                // The remaining seconds are passed as a string into the count_time_by_60 format
                // resource.
                String countSec = String.format(getResources().getString(R.string.count_time_by_60), COUNT_DOWN_TOTAL_TIME + "");
                tvRegisterGetMobileValidCode.setText(countSec);
                handler.postDelayed(this, 1000);
            } else {
                tvRegisterGetMobileValidCode.setText(getResources().getString(R.string.mobile_code));
                COUNT_DOWN_TOTAL_TIME = 60;
                tvRegisterGetMobileValidCode.setEnabled(true);
                // No new post is made in this branch, so the loop stops here; removing callbacks
                // also drops any duplicate post still queued.
                handler.removeCallbacks(this);
            }
        }
    };


    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending tick so the runnable does not update views after the activity is
        // destroyed.
        if (handler != null)
            handler.removeCallbacks(timeRunnable);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press outside the focused EditText, hide the keyboard and clear focus from all five
        // inputs. The press is still dispatched normally afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // v is a non-null EditText here, because isShouldHideInput returns true only
                    // for one.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    etRegisterMobileValidCode.clearFocus();
                    etRegisterMobile.clearFocus();
                    etRegisterPassword.clearFocus();
                    etRegisterPasswordAgain.clearFocus();
                    etRegisterGetImageCode.clearFocus();
                }

            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // Non-down events follow the same route as the default Activity dispatch: the window's
        // views first, then this activity's onTouchEvent if none consumed the event.
        return onTouchEvent(ev);
    }

    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns false when nothing is focused or the focus is not an EditText, so other touches
        // never hide the keyboard.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Bounds are strict, so a touch exactly on an edge counts as outside: for an input at
            // left 40, top 300, width 600 and height 100, only 40 < x < 640 and 300 < y < 400
            // keeps the keyboard open.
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
