/*
 * Shows a modal sign-off check dialog whose password and SMS-code rows appear according to two
 * flags, verifies the entered values with the server and reports the outcome through
 * OnSignCallBackListener. The sure button picks one of three request methods from the flag
 * combination; each posts to the same check endpoint with user data read from SpManager, and a
 * SUCCESS code dismisses the dialog before onSuccess is called. The get-code link requests an SMS
 * and runs a 60-second countdown on the shared handler. One shared instance holds the current
 * dialog and its views, so each show call replaces them, and dismissing stops the countdown and
 * resets its state.
 */
package com.evtelin.signature.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelin.signature.R;
import com.evtelin.signature.SignatureApplication;
import com.evtelin.signature.bean.CommonBean;
import com.evtelin.signature.bean.VerificationCodeBean;
import com.evtelin.signature.constant.AppConstant;
import com.evtelin.signature.httptemporary.HttpUtil;
import com.evtelin.signature.httptemporary.NetCallBack;
import com.evtelin.signature.httptemporary.OkHttpConfig;
import com.evtelin.signature.httptemporary.OkHttpStatuCode;
import com.evtelin.signature.util.PasswordEncryptUtil;
import com.evtelin.signature.util.ScreenUtil;
import com.evtelin.signature.util.ShowTipUtil;
import com.evtelin.signature.util.SpManager;

import java.util.HashMap;
import java.util.Map;

public class SignInputDialog {

    /**
     * Single shared instance, created lazily by getInstance; its fields are reused and overwritten
     * by every dialog it shows.
     */
    public static SignInputDialog signInputDialog = null;
    private Dialog dialog;
    /**
     * Whether the password is shown as plain text; it must match the input type on etSignPassword,
     * which starts masked for each new dialog.
     */
    private boolean isShowPassword = false;
    private EditText etSignPassword;
    private ImageView ivShowOrHide;
    private TextView tvGetCode;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the instance, and
     * timeRunnable updates tvGetCode on that thread, so the first getInstance call has to run on
     * the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Seconds left in the SMS countdown; 60 is the start value, restored when the countdown ends
     * and when the dialog is dismissed.
     */
    private int COUNT_DOWN_TOTAL_TIME = 60;

    /**
     * Checks for null again inside the class lock, so two threads that both pass the first check
     * still create only one instance.
     */
    public static SignInputDialog getInstance() {
        if (signInputDialog == null) {
            synchronized (SignInputDialog.class) {
                if (signInputDialog == null) {
                    signInputDialog = new SignInputDialog();
                }
            }
        }
        return signInputDialog;
    }

    /**
     * 签批校验弹层，按设置显示签批密码和短信验证码输入框
     */
    public void showCommonInputDialog(final Context context, String isSignSms, String isSignPwd, final OnSignCallBackListener onSignCallBackListener) {
        // Each call builds a new Dialog and replaces the view fields, so later callbacks act on
        // the most recently shown dialog.
        dialog = new Dialog(context, R.style.dialog_style);
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_sign_layout_input, null);
        etSignPassword = root.findViewById(R.id.et_input_sign_password);
        ivShowOrHide = root.findViewById(R.id.iv_show_or_hide_password);
        final EditText etSignSmsCode = root.findViewById(R.id.et_input_sign_sms_code);
        tvGetCode = root.findViewById(R.id.tv_get_code);
        Button bt_cancel = root.findViewById(R.id.bt_cancel);
        Button bt_sure = root.findViewById(R.id.bt_sure);
        LinearLayout llSignPasswordContainer = root.findViewById(R.id.ll_sign_password_container);
        LinearLayout llSignSmsContainer = root.findViewById(R.id.ll_sign_sms_container);

        // Starts masked, which matches isShowPassword being false at this point.
        etSignPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Each row is made visible only when its flag equals the matching AppConstant value;
        // otherwise it keeps the visibility the layout gives it.
        if (TextUtils.equals(isSignPwd, AppConstant.HAS_SET_SIGN_PASSWORD)) {
            llSignPasswordContainer.setVisibility(View.VISIBLE);
        }
        if (TextUtils.equals(isSignSms, AppConstant.HAS_SET_SIGN_SMS)) {
            llSignSmsContainer.setVisibility(View.VISIBLE);
        }

        dialog.setContentView(root);
        // Back key and outside touches do not close the dialog, so only the cancel button and a
        // passed check dismiss it.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is 80% of the screen width, truncated to int; a 1080 px screen gives 864 px,
        // and the height wraps the content.
        window.setLayout((int) (ScreenUtil.getScreenWidth(context) * 0.80), ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        // With center gravity, x and y act as offsets from the centred position.
        lp.y = 0;
        lp.x = -1;
        window.setAttributes(lp);
        dialog.show();
        bt_sure.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Trimming and then removing every inner space means an input such as " 12 34 "
                // becomes "1234"; an input made only of spaces becomes empty and fails the check
                // below.
                String password = etSignPassword.getText().toString().trim().replace(" ", "");
                // The password is encrypted even when it is empty, but the encrypted value is only
                // sent after the emptiness checks pass.
                String encryptedPassword = PasswordEncryptUtil.encryptPassword(password.replace(" ", ""));
                final String smsCode = etSignSmsCode.getText().toString().trim().replace(" ", "");

                // The three branches exclude one another, so at most one request is sent per tap;
                // if neither flag matches, the tap does nothing.
                if (TextUtils.equals(isSignPwd, AppConstant.HAS_SET_SIGN_PASSWORD) && TextUtils.equals(isSignSms, AppConstant.HAS_SET_SIGN_SMS)) {
                    if (TextUtils.isEmpty(password)) {
                        ShowTipUtil.showTip(context, context.getResources().getString(R.string.please_input_password), ShowTipUtil.SHORT_TIME);
                        return;
                    }
                    if (TextUtils.isEmpty(smsCode)) {
                        ShowTipUtil.showTip(context, context.getResources().getString(R.string.please_input_mobile_valid_code), ShowTipUtil.SHORT_TIME);
                        return;
                    }
                    // The sure button stays enabled while a request runs, so each further tap
                    // sends another request.
                    checkPasswordAndSmsCode(context, encryptedPassword, smsCode, onSignCallBackListener);
                }

                if (TextUtils.equals(isSignPwd, AppConstant.HAS_SET_SIGN_PASSWORD) && !TextUtils.equals(isSignSms, AppConstant.HAS_SET_SIGN_SMS)) {
                    if (TextUtils.isEmpty(password)) {
                        ShowTipUtil.showTip(context, context.getResources().getString(R.string.please_input_password), ShowTipUtil.SHORT_TIME);
                        return;
                    }
                    checkPassword(context, encryptedPassword, onSignCallBackListener);
                }

                if (!TextUtils.equals(isSignPwd, AppConstant.HAS_SET_SIGN_PASSWORD) && TextUtils.equals(isSignSms, AppConstant.HAS_SET_SIGN_SMS)) {
                    if (TextUtils.isEmpty(smsCode)) {
                        ShowTipUtil.showTip(context, context.getResources().getString(R.string.please_input_mobile_valid_code), ShowTipUtil.SHORT_TIME);
                        return;
                    }
                    checkSignSms(context, smsCode, onSignCallBackListener);
                }
            }
        });

        bt_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvGetCode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The link stays disabled until the countdown ends, and the countdown starts
                // whether or not the SMS request succeeds.
                tvGetCode.setEnabled(false);
                getMobileValidCode(v.getContext());
                countTime();
            }
        });

        ivShowOrHide.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showOrHidePassword();
            }
        });

        if (dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (handler != null) {
                        // Stops any pending countdown tick so it cannot change the label of a
                        // closed dialog, then restores the start values for the next dialog.
                        handler.removeCallbacks(timeRunnable);
                        COUNT_DOWN_TOTAL_TIME = 60;
                        // Reset because the next dialog's password field starts masked, and the
                        // flag has to match it.
                        isShowPassword = false;
                    }
                }
            });
        }
    }

    private void countTime() {
        // The first tick runs after 100 ms and later ticks run every 1000 ms.
        handler.postDelayed(timeRunnable, 100L);
    }

    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            // Starting from 60, the first tick shows "59S" and the 60th shows "0S"; the tick after
            // that finds 0, restores the label, resets the count to 60 and re-enables the link,
            // about 60.1 s after the tap.
            if (COUNT_DOWN_TOTAL_TIME > 0) {
                COUNT_DOWN_TOTAL_TIME--;
                String time = COUNT_DOWN_TOTAL_TIME + "";
                String txtWithCountDown = String.format("%sS", time);
                tvGetCode.setText(txtWithCountDown);
                handler.postDelayed(this, 1000L);
            } else {
                tvGetCode.setText("获取验证码");
                COUNT_DOWN_TOTAL_TIME = 60;
                tvGetCode.setEnabled(true);
                handler.removeCallbacks(this);
            }
        }
    };

    /**
     * 获取短信验证码
     */
    private void getMobileValidCode(final Context context) {
        // Phone number and account come from SpManager, with "" when nothing is stored.
        final String tel = (String) SpManager.getInstance(SignatureApplication.mContext).get(SpManager.SpKey.USER_TEL, "");
        final String userAccount = (String) SpManager.getInstance(SignatureApplication.mContext).get(SpManager.SpKey.USER_ACCOUNT, "");
        Map<String, String> map = new HashMap<>();
        map.put("userAccount", userAccount);
        map.put("tel", tel);

        HttpUtil.getAsyncPostBodyWithCommonHeads(context, OkHttpConfig.BASE_URL + OkHttpConfig.P_VERIFICATION_CODE, map, VerificationCodeBean.class, new NetCallBack<VerificationCodeBean>() {
            @Override
            public void onSucceed(VerificationCodeBean bean) {
                // A non-SUCCESS code and a failed request both show no message, and the countdown
                // keeps running either way.
                if (TextUtils.equals(OkHttpStatuCode.SUCCESS, bean.code)) {
                    ShowTipUtil.showTip(context, context.getResources().getString(R.string.get_mobile_valid_code_success), ShowTipUtil.SHORT_TIME);
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * 校验短信验证码
     */
    private void checkSignSms(final Context context, String smsCode, final OnSignCallBackListener onSignCallBackListener) {
        // Sends the account, phone number, user id and the SMS code under the key pIdentifyNo,
        // with no password.
        final Map<String, String> map = new HashMap<>();
        final String tel = (String) SpManager.getInstance(SignatureApplication.mContext).get(SpManager.SpKey.USER_TEL, "");
        final String userId = (String) SpManager.getInstance(SignatureApplication.mContext).get(SpManager.SpKey.USER_ID, "");
        final String userAccount = (String) SpManager.getInstance(SignatureApplication.mContext).get(SpManager.SpKey.USER_ACCOUNT, "");
        map.put("userAccount", userAccount);
        map.put("tel", tel);
        map.put("pIdentifyNo", smsCode);
        map.put("userId", userId);

        HttpUtil.getAsyncPostBodyWithCommonHeads(context, OkHttpConfig.BASE_URL + OkHttpConfig.CHECK_PCODE_OR_SIGN_PASSWORD, map, CommonBean.class, new NetCallBack<CommonBean>() {
            @Override
            public void onSucceed(CommonBean bean) {
                // SUCCESS closes the dialog; any other response code, or a failed request, is
                // reported as onFail. The listener may be null.
                if (TextUtils.equals(OkHttpStatuCode.SUCCESS, bean.code)) {
                    // Dismisses whatever Dialog the field holds when the response arrives, which
                    // fires the dismiss listener and stops the countdown.
                    dialog.dismiss();
                    if (onSignCallBackListener != null) {
                        onSignCallBackListener.onSuccess();
                    }
                } else {
                    if (onSignCallBackListener != null) {
                        onSignCallBackListener.onFail();
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                if (onSignCallBackListener != null) {
                    onSignCallBackListener.onFail();
                }
            }
        });
    }

    /**
     * 校验签批密码和签批验证码
     */
    private void checkPasswordAndSmsCode(final Context context, final String password, String smsCode, final OnSignCallBackListener onSignCallBackListener) {
        // Sends the same fields as checkSignSms plus the password.
        final Map<String, String> map = new HashMap<>();
        final String tel = (String) SpManager.getInstance(SignatureApplication.mContext).get(SpManager.SpKey.USER_TEL, "");
        final String userId = (String) SpManager.getInstance(SignatureApplication.mContext).get(SpManager.SpKey.USER_ID, "");
        final String userAccount = (String) SpManager.getInstance(SignatureApplication.mContext).get(SpManager.SpKey.USER_ACCOUNT, "");
        map.put("userAccount", userAccount);
        map.put("tel", tel);
        map.put("pIdentifyNo", smsCode);
        // This value is already encrypted by the caller; the method does not encrypt it again.
        map.put("password", password);
        map.put("userId", userId);

        HttpUtil.getAsyncPostBodyWithCommonHeads(context, OkHttpConfig.BASE_URL + OkHttpConfig.CHECK_PCODE_OR_SIGN_PASSWORD, map, CommonBean.class, new NetCallBack<CommonBean>() {
            @Override
            public void onSucceed(CommonBean bean) {
                if (TextUtils.equals(OkHttpStatuCode.SUCCESS, bean.code)) {
                    dialog.dismiss();
                    if (onSignCallBackListener != null) {
                        onSignCallBackListener.onSuccess();
                    }
                } else {
                    if (onSignCallBackListener != null) {
                        onSignCallBackListener.onFail();
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                if (onSignCallBackListener != null) {
                    onSignCallBackListener.onFail();
                }
            }
        });
    }


    /**
     * 只校验签批密码
     */
    private void checkPassword(final Context context, String password, final OnSignCallBackListener onSignCallBackListener) {
        // Only the encrypted password and the user id are sent, with no phone number, account or
        // SMS code.
        final Map<String, String> map = new HashMap<>();
        final String userId = (String) SpManager.getInstance(SignatureApplication.mContext).get(SpManager.SpKey.USER_ID, "");
        map.put("password", password);
        map.put("userId", userId);

        HttpUtil.getAsyncPostBodyWithCommonHeads(context, OkHttpConfig.BASE_URL + OkHttpConfig.CHECK_PCODE_OR_SIGN_PASSWORD, map, CommonBean.class, new NetCallBack<CommonBean>() {
            @Override
            public void onSucceed(CommonBean bean) {
                if (TextUtils.equals(OkHttpStatuCode.SUCCESS, bean.code)) {
                    dialog.dismiss();
                    if (onSignCallBackListener != null) {
                        onSignCallBackListener.onSuccess();
                    }
                } else {
                    if (onSignCallBackListener != null) {
                        onSignCallBackListener.onFail();
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                if (onSignCallBackListener != null) {
                    onSignCallBackListener.onFail();
                }
            }
        });
    }

    private void showOrHidePassword() {
        // Each tap flips the flag and then switches the input type and icon to match it.
        isShowPassword = !isShowPassword;
        if (isShowPassword) {
            etSignPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            ivShowOrHide.setImageResource(R.drawable.icon_show_password);
        } else {
            etSignPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            ivShowOrHide.setImageResource(R.drawable.icon_hide_password);
        }
        // Puts the cursor at the end of the text after the input type changes; for a 6-character
        // entry the cursor goes to index 6.
        int index = etSignPassword.getText().toString().length();
        etSignPassword.setSelection(index);
    }


    /**
     * The dialog reports a server response through these callbacks. onFail means the response code
     * was not SUCCESS or the request failed.
     */
    public interface OnSignCallBackListener {
        void onSuccess();

        void onFail();
    }
}
