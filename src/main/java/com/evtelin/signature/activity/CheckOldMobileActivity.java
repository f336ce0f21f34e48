/*
 * Checks the user's current mobile number with an SMS code before opening the change-number
 * screen. The number comes in as an Intent extra through jumpToCheckMobileActivity. It is shown as
 * the hint of a read-only field, and both click paths read it back from that hint instead of from
 * the field text. Requesting a code locks the request button and starts a Handler countdown that
 * unlocks it. Submitting sends the number and the typed code, and ResetMobileActivity opens only
 * on a SUCCESS response.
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
import com.evtelin.signature.bean.VerificationCodeBean;
import com.evtelin.signature.httptemporary.HttpUtil;
import com.evtelin.signature.httptemporary.NetCallBack;
import com.evtelin.signature.httptemporary.OkHttpConfig;
import com.evtelin.signature.httptemporary.OkHttpStatuCode;
import com.evtelin.signature.util.CheckUtil;
import com.evtelin.signature.util.ShowTipUtil;
import com.evtelin.signature.view.VerticalDrawerLayout;

import java.util.HashMap;
import java.util.Map;

public class CheckOldMobileActivity extends BaseActivity implements View.OnClickListener {

    private VerticalDrawerLayout verticalDrawerLayout;

    private TextView tvGetMobileCode;
    private EditText etMobile, etValidCode;
    private String oldMobile;
    /**
     * Runs timeRunnable on the main thread; onDestroy removes any pending tick so the countdown
     * stops touching views once the screen is gone.
     */
    private Handler handler = new Handler();
    /**
     * Seconds left on the resend countdown, changed by timeRunnable and set back to 60 at zero, so
     * the next request starts again from 60.
     */
    private int COUNT_DOWN_TOTAL_TIME = 60;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_check_old_mobile;
    }

    @Override
    protected void initView() {
        ImageView ivBack = findViewById(R.id.iv_back);
        TextView tvNextStep = findViewById(R.id.tv_next_step);
        ivBack.setOnClickListener(this);
        tvGetMobileCode = findViewById(R.id.tv_get_mobile_code);
        tvGetMobileCode.setOnClickListener(this);
        tvNextStep.setOnClickListener(this);
        etMobile = findViewById(R.id.et_mobile);
        // Without a key listener or cursor the number field can't be edited; its value lives in
        // the hint that initData sets.
        etMobile.setKeyListener(null);
        etMobile.setCursorVisible(false);
        etValidCode = findViewById(R.id.et_mobile_code);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            oldMobile = intent.getStringExtra("OLD_MOBILE");
            // A missing extra leaves an empty hint, which fails the mobile check in both request
            // paths, so no request is sent.
            etMobile.setHint(oldMobile == null ? "" : oldMobile);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_get_mobile_code:
                getMobileValidCode();
                break;
            case R.id.tv_next_step:
                cheValidCodeFromService();
                break;
            default:
                break;
        }
    }

    private void cheValidCodeFromService() {
        // Checks stop at the first failure and show its tip, in this order: number format, then a
        // non-empty code, then equality with the number passed in.
        String mobile = etMobile.getHint().toString().trim().replace(" ", "");
        String validCode = etValidCode.getText().toString().trim();
        if (!CheckUtil.isMobile(this, mobile)) {
            ShowTipUtil.showTip(CheckOldMobileActivity.this, getResources().getString(R.string.please_input_right_mobile), ShowTipUtil.SHORT_TIME);
            return;
        }
        if (TextUtils.isEmpty(validCode)) {
            ShowTipUtil.showTip(CheckOldMobileActivity.this, getResources().getString(R.string.please_input_mobile_valid_code), ShowTipUtil.SHORT_TIME);
            return;
        }
        if (TextUtils.isEmpty(oldMobile) || !TextUtils.equals(oldMobile, mobile)) {
            ShowTipUtil.showTip(CheckOldMobileActivity.this, getResources().getString(R.string.please_input_current_mobile), ShowTipUtil.SHORT_TIME);
            return;
        }
        Map<String, String> map = new HashMap<>();
        // The server gets the same number as both account and phone, with the typed code under
        // pIdentifyNo.
        map.put("userAccount", mobile);
        map.put("tel", mobile);
        map.put("pIdentifyNo", validCode);
        // The screen moves on only when the response code is SUCCESS. Other codes and network
        // failures leave the user here with HttpUtil's tip.
        HttpUtil.getAsyncPostBodyWithCommonHeads(this, OkHttpConfig.BASE_URL + OkHttpConfig.CHECK_P_VERIFICATION_CODE, map, VerificationCodeBean.class, new NetCallBack<VerificationCodeBean>() {
            @Override
            public void onSucceed(VerificationCodeBean bean) {
                if (TextUtils.equals(OkHttpStatuCode.SUCCESS, bean.code)) {
                    ResetMobileActivity.jumpToResetMobileActivity(CheckOldMobileActivity.this, getResources().getString(R.string.chang_mobile));
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    private void getMobileValidCode() {
        String mobile = etMobile.getHint().toString().trim().replace(" ", "");
        if (!CheckUtil.isMobile(this, mobile)) {
            ShowTipUtil.showTip(CheckOldMobileActivity.this, getResources().getString(R.string.please_input_right_mobile), ShowTipUtil.SHORT_TIME);
            return;
        }
        if (TextUtils.isEmpty(oldMobile) || !TextUtils.equals(oldMobile, mobile)) {
            ShowTipUtil.showTip(CheckOldMobileActivity.this, getResources().getString(R.string.please_input_current_mobile), ShowTipUtil.SHORT_TIME);
            return;
        }
        // The button is locked and the countdown started before the request goes out, so the
        // button stays locked for the whole countdown whatever the response.
        tvGetMobileCode.setEnabled(false);
        countTime();
        Map<String, String> map = new HashMap<>();
        map.put("userAccount", mobile);
        map.put("tel", mobile);
        HttpUtil.getAsyncPostBodyWithCommonHeads(this, OkHttpConfig.BASE_URL + OkHttpConfig.P_VERIFICATION_CODE, map, VerificationCodeBean.class, new NetCallBack<VerificationCodeBean>() {
            @Override
            public void onSucceed(VerificationCodeBean bean) {
                if (TextUtils.equals(OkHttpStatuCode.SUCCESS, bean.code)) {
                    ShowTipUtil.showTip(CheckOldMobileActivity.this, getResources().getString(R.string.get_mobile_valid_code_success), ShowTipUtil.SHORT_TIME);
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    private void countTime() {
        handler.postDelayed(timeRunnable, 100);
    }

    public static void jumpToCheckMobileActivity(Context context, String oldMobile) {
        Intent intent = new Intent(context, CheckOldMobileActivity.class);
        intent.putExtra("OLD_MOBILE", oldMobile);
        context.startActivity(intent);
    }

    /**
     * While seconds remain, each run decrements, shows the new value and reposts itself one second
     * later. From 60, the first run comes 100 ms after the tap and shows 59. The run after the one
     * showing 0 takes the else branch about 60.1 s after the tap, restoring the label and
     * unlocking the button.
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            if (COUNT_DOWN_TOTAL_TIME > 0) {
                COUNT_DOWN_TOTAL_TIME--;
                String text = String.format(getResources().getString(R.string.count_time_by_60), "" + COUNT_DOWN_TOTAL_TIME);
                tvGetMobileCode.setText(text);
                handler.postDelayed(this, 1000);
            } else {
                tvGetMobileCode.setText(getResources().getString(R.string.mobile_code));
                COUNT_DOWN_TOTAL_TIME = 60;
                tvGetMobileCode.setEnabled(true);
                handler.removeCallbacks(this);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(timeRunnable);
        }
    }

    /**
     * 点击EditText之外的空间，隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press, if an EditText has focus and the touch lands outside it, the keyboard is
        // hidden and both fields lose focus; then the event is dispatched as usual. v can't be
        // null here, because isShouldHideInput returns false for null.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    etMobile.clearFocus();
                    etValidCode.clearFocus();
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
     * Strict comparisons make the edge count as outside. Example: a field at left 40, top 300, 600
     * wide and 120 high spans x 40–640 and y 300–420. A touch at (100, 500) returns true and one
     * at (100, 350) returns false.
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
