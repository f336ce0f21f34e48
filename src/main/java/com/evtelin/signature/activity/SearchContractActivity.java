package com.evtelin.signature.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelin.signature.R;
import com.evtelin.signature.util.Keyboardutils;
import com.evtelin.signature.util.ShowTipUtil;
import com.evtelin.signature.view.dialog.SignDialog;
import com.evtelin.signature.view.dialog.TimePickDialog;

/**
 * Collects search filters and opens ContractListActivity with them. Sign state is the only
 * required filter.
 */
public class SearchContractActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llChooseState;
    private LinearLayout llSearchPostTime;
    private TextView tvPostTime;
    private TextView tvSignState;
    /**
     * Value chosen in SignDialog, while tvSignState shows its label. Stays "" until a state is
     * picked.
     */
    private String mContractType = "";
    private Button btSearchContract;
    /**
     * Epoch-ms time from TimePickDialog, the form of the server's times; tvPostTime shows it
     * formatted. It is passed on as "" when no time was picked.
     */
    private String mFormatTime = "";
    private EditText etSearchContractTheme;
    private EditText etSearchSignMobile;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initView() {
        LinearLayout llSearchBack = findViewById(R.id.ll_search_back);
        llChooseState = findViewById(R.id.ll_search_choose_sign_state);
        llChooseState.setOnClickListener(this);
        llSearchPostTime = findViewById(R.id.ll_search_post_time);
        llSearchPostTime.setOnClickListener(this);
        tvPostTime = findViewById(R.id.tv_search_post_time);
        tvSignState = findViewById(R.id.tv_sign_state);
        btSearchContract = findViewById(R.id.bt_search_contract);
        btSearchContract.setOnClickListener(this);
        etSearchContractTheme = findViewById(R.id.et_search_contract_theme);
        etSearchSignMobile = findViewById(R.id.et_search_sign_mobile);
        llSearchBack.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search_back:
                finish();
                break;
            case R.id.ll_search_choose_sign_state:
                // Hides the keyboard before the picker dialog opens.
                Keyboardutils.hidekeyboard(llChooseState);
                SignDialog.showSignDialog(this, new SignDialog.ChooseSignStateListener() {
                    @Override
                    public void onChooseSignListener(String signState,String signValue) {
                        mContractType = signValue;
                        tvSignState.setText(signState);
                    }
                });
                break;
            case R.id.ll_search_post_time:
                Keyboardutils.hidekeyboard(llSearchPostTime);
                TimePickDialog.showTime(this, new TimePickDialog.ChooseTimeListener() {
                    @Override
                    public void chooseTimeCallBack(String time, String formatTime) {
                        mFormatTime = time;
                        tvPostTime.setText(formatTime);
                    }
                });
                break;
            case R.id.bt_search_contract:
                searchContract();
                break;
            default:
        }
    }

    private void searchContract() {
        String theme = etSearchContractTheme.getText().toString().trim();
        String mobile = etSearchSignMobile.getText().toString().trim();
        String signState = tvSignState.getText().toString().trim();
        // Sign state is required and is judged by the label text. Theme, mobile and time may be
        // empty.
        if (TextUtils.isEmpty(signState)){
            ShowTipUtil.showTip(this,getResources().getString(R.string.please_choose_sign_state),ShowTipUtil.SHORT_TIME);
            return;
        }
        // Passes the picked values mFormatTime and mContractType, not the label text read above.
        ContractListActivity.jumpToContractListActivity(this, theme, mobile, mFormatTime, mContractType);
    }

    public static void jumpToSearchActivity(Context from) {
        Intent i = new Intent(from, SearchContractActivity.class);
        from.startActivity(i);
    }

    /**
     * Same keyboard handling as elsewhere: a down outside the focused field hides the keyboard and
     * clears focus from both inputs.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = this.getCurrentFocus();
            if (isShouldHideInput(v, event)) {

                InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    etSearchContractTheme.clearFocus();
                    etSearchSignMobile.clearFocus();
                }

            }
            return super.dispatchTouchEvent(event);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    /**
     * True only for a focused EditText touched outside its strict window bounds. A field at (0,
     * 100) sized 300x40 treats y = 140 as outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left
                            + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }
}
