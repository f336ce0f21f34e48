/*
 * Screen that verifies the user's current email before the address can be changed. The old address
 * arrives as the OLD_EMAIL extra and is shown as the hint of a read-only field. getEmailCode
 * requests a code for that address and runs a 60-second countdown on the send button through a
 * Handler. checkOldEmail posts the address with the typed code and opens ResetEmailActivity when
 * the server reports success. Both requests are sent only when the hint matches the extra.
 * Touching outside the focused text field hides the keyboard.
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
import com.evtelin.signature.httptemporary.HttpUtil;
import com.evtelin.signature.httptemporary.NetCallBack;
import com.evtelin.signature.httptemporary.OkHttpConfig;
import com.evtelin.signature.httptemporary.OkHttpStatuCode;
import com.evtelin.signature.util.CheckUtil;
import com.evtelin.signature.util.ShowTipUtil;

import java.util.HashMap;
import java.util.Map;

public class CheckOldEmailActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvGetCode;
    private EditText etEmail,etEmailValidCode;
    private String oldEmail;
    /**
     * Created with the activity, so the countdown runnable is posted to that thread's looper.
     */
    private Handler handler = new Handler();//定义Handler
    /**
     * Seconds left on the countdown; it is decremented per tick and reset to 60 when the countdown
     * ends.
     */
    private int COUNT_DOWN_TOTAL_TIME = 60;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_check_old_email;
    }

    @Override
    protected void initView() {
        ImageView ivBack = findViewById(R.id.iv_back);
        TextView tvNextStep = findViewById(R.id.tv_next_step);
        ivBack.setOnClickListener(this);
        tvNextStep.setOnClickListener(this);
        etEmail= (EditText) findViewById(R.id.et_old_email);
        // Removing the key listener and hiding the cursor make the field read-only; the address is
        // read back from its hint, not its text.
        etEmail.setKeyListener(null);
        etEmail.setCursorVisible(false);
        etEmailValidCode= (EditText) findViewById(R.id.et_email_valid_code);
        tvGetCode= (TextView) findViewById(R.id.tv_get_code);
        tvGetCode.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent!=null) {
            oldEmail = intent.getStringExtra("OLD_EMAIL");
            etEmail.setHint(oldEmail);
        }

    }


    private void countTime() {
        // The first tick runs after 100 ms so the button label changes almost at once.
        handler.postDelayed(timeRunnable, 100);
    }


    //定义Runnable
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick decrements and then displays the count, so the first tick shows 59. After
            // 60 ticks about a second apart the count reaches 0, and the next tick restores the
            // label, resets the count to 60 and re-enables the button.
            if(COUNT_DOWN_TOTAL_TIME > 0){
                COUNT_DOWN_TOTAL_TIME --;
                String countDownTime = String.format(getResources().getString(R.string.count_time_by_60), COUNT_DOWN_TOTAL_TIME + "");
                tvGetCode.setText(countDownTime);
                handler.postDelayed(this, 1000);
            }else{
                tvGetCode.setText(getResources().getString(R.string.mobile_code));
                COUNT_DOWN_TOTAL_TIME = 60;
                tvGetCode.setEnabled(true);
                //清除Runnable对象
                handler.removeCallbacks(this);
            }
        }
    };


    @Override
    public void onClick(View v) {
      switch (v.getId()) {
          case R.id.iv_back:
              finish();
              break;
          case R.id.tv_get_code:
              getEmailCode();
                break;
          case R.id.tv_next_step:
              checkOldEmail();
              break;
      }

    }

    private void getEmailCode() {
        // Spaces are stripped so that an address with stray blanks still matches the stored one.
        String newEmail = etEmail.getHint().toString().trim().replace(" ", "");
        if (TextUtils.isEmpty(newEmail)) {
            ShowTipUtil.showTip(this, getResources().getString(R.string.please_input_new_eamil), ShowTipUtil.SHORT_TIME);
            return;
        }
        if (!CheckUtil.isEmail(newEmail)) {
            ShowTipUtil.showTip(this, getResources().getString(R.string.please_input_right_email), ShowTipUtil.SHORT_TIME);
            return;
        }

        // The button is disabled and the countdown started before the request is sent, so the
        // countdown runs even if the request fails.
        if (!TextUtils.isEmpty(oldEmail) && TextUtils.equals(oldEmail,newEmail)) {
            tvGetCode.setEnabled(false);
            countTime();

            Map<String, String> requestMap = new HashMap<>();
            requestMap.put("userAccount", newEmail);
            requestMap.put("mail", newEmail);

            HttpUtil.getAsyncPostBodyWithCommonHeads(this, OkHttpConfig.BASE_URL + OkHttpConfig.CHANGE_M_VERIFICATION_CODE, requestMap, CommonBean.class, new NetCallBack<CommonBean>() {
                @Override
                public void onSucceed(CommonBean bean) {

                    // A tip is shown only when the response code equals SUCCESS; other codes and
                    // failures produce no message.
                    if (TextUtils.equals(OkHttpStatuCode.SUCCESS, bean.code)) {
                        ShowTipUtil.showTip(CheckOldEmailActivity.this, getResources().getString(R.string.send_to_email_success), ShowTipUtil.SHORT_TIME);
                    }

                }

                @Override
                public void onFailure(String code) {
                }
            });

        } else {
            ShowTipUtil.showTip(this, getResources().getString(R.string.please_input_current_email), ShowTipUtil.SHORT_TIME);
            return;
        }

    }


    private void checkOldEmail() {
        // Unlike getEmailCode, only the ends are trimmed here, and inner spaces are kept.
        String oldEamil=etEmail.getHint().toString().trim();
        String validCode = etEmailValidCode.getText().toString().trim();
        if (TextUtils.isEmpty(oldEamil)) {
            ShowTipUtil.showTip(this, getResources().getString(R.string.please_input_old_email), ShowTipUtil.SHORT_TIME);
            return;
        }
        if (TextUtils.isEmpty(validCode)) {
            ShowTipUtil.showTip(this, getResources().getString(R.string.please_input_email_valid_code), ShowTipUtil.SHORT_TIME);
            return;
        }

        if (!TextUtils.isEmpty(oldEmail)&&TextUtils.equals(oldEmail,oldEamil)) {
            //比对接口
            Map<String, String> requestMap = new HashMap<>();
            requestMap.put("userAccount", oldEamil);
            requestMap.put("mail", oldEamil);
            requestMap.put("mIdentifyNo", validCode);

            HttpUtil.getAsyncPostBodyWithCommonHeads(this, OkHttpConfig.BASE_URL + OkHttpConfig.CHECK_M_VERIFICATION_CODE, requestMap, CommonBean.class, new NetCallBack<CommonBean>() {
                @Override
                public void onSucceed(CommonBean bean) {

                    if (TextUtils.equals(OkHttpStatuCode.SUCCESS, bean.code)) {
                             // On a success code the reset screen opens with the change-email
                             // title; otherwise nothing visible happens.
                             ResetEmailActivity.jumpToResetEmailActivity(CheckOldEmailActivity.this,getResources().getString(R.string.chang_email));
                    }
                }

                @Override
                public void onFailure(String code) {
                }
            });


        } else {
            ShowTipUtil.showTip(this, getResources().getString(R.string.please_input_current_email), ShowTipUtil.SHORT_TIME);
            return;
        }

    }


    public static void jumpToCheckOldEmailActivity(Context context,String oldEmail) {
        Intent intent=new Intent(context,CheckOldEmailActivity.class);
        intent.putExtra("OLD_EMAIL",oldEmail);
        context.startActivity(intent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callback stops a running countdown from updating views after the activity
        // is destroyed.
        if (null != handler) {
            //清除倒计时的Runnable对象
            handler.removeCallbacks(timeRunnable);
        }
    }


    //点击空白位置隐藏软件盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // On ACTION_DOWN the keyboard is hidden when the touch falls outside the focused input,
        // and then the event is dispatched normally.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    etEmailValidCode.clearFocus();
                    etEmail.clearFocus();
                }
            }
            return super.dispatchTouchEvent(event);
        }

        // Other actions go to the window first and fall back to onTouchEvent, the same order
        // Activity.dispatchTouchEvent uses.
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }

        return onTouchEvent(event);

    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its
     * on-screen rectangle. The comparisons are strict, so a touch exactly on an edge counts as
     * outside: with left 40 and width 200, right is 240 and x = 240 hides the keyboard. A null or
     * non-EditText focus returns false.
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
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);

        }
        return false;
    }

}
