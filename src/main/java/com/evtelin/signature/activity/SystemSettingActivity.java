/*
 * Shows six on/off settings and saves each toggle to the server as it happens. initData fetches
 * the config once, and showSetting stores its record id and switches on each field whose value
 * equals "1". onCheckedChanged maps each user toggle to a field name and a value of "1" or "0",
 * and changeSetting posts the id with that single field. If there is no id, the request fails or
 * the reply code is not success, the switch is put back. All changes the code itself makes use
 * setCheckedImmediatelyNoEvent, so they do not reenter onCheckedChanged and start further
 * requests.
 */
package com.evtelin.signature.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.kyleduo.switchbutton.SwitchButton;
import com.evtelin.signature.R;
import com.evtelin.signature.bean.CommonBean;
import com.evtelin.signature.bean.SystemSettingBean;
import com.evtelin.signature.httptemporary.HttpUtil;
import com.evtelin.signature.httptemporary.NetCallBack;
import com.evtelin.signature.httptemporary.OkHttpConfig;
import com.evtelin.signature.httptemporary.OkHttpStatuCode;
import com.evtelin.signature.util.ShowTipUtil;

import java.util.HashMap;
import java.util.Map;

/*****************************
 *系统设置
 ****************************/
public class SystemSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * There are six switches, each tied to one server field: isSms, isEmail, isSignSms, isSignPwd,
     * isExpireSms and isEndSms.
     */
    private SwitchButton sbMessage,sbEmail,sbMessageInvalid,sbPasswordInvalid,sbOverdeuTip,sbEndTip;
   /**
    * Id of the server config record. It is empty until a successful fetch, and changeSetting will
    * not send while it is empty.
    */
   private String RESULT_ID ="";
   /**
    * Server value for a setting that is on. Any other value, such as "0", counts as off.
    */
   private static String IS_OPEN = "1";
    @Override
    protected int getLayoutId() {
        return R.layout.activity_system_setting;
    }
    @Override
    protected void initView() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        sbMessage = (SwitchButton) findViewById(R.id.sw_bt_message);
        sbEmail = (SwitchButton) findViewById(R.id.sw_bt_email);
        sbMessageInvalid = (SwitchButton) findViewById(R.id.sw_bt_sign_message_invalid);
        sbPasswordInvalid = (SwitchButton) findViewById(R.id.sw_bt_sign_password_invalid);
        sbOverdeuTip = (SwitchButton) findViewById(R.id.sw_bt_overdue_tip);
        sbEndTip = (SwitchButton) findViewById(R.id.sw_bt_sign_end_tip);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sbMessage.setOnCheckedChangeListener(this);
        sbEmail.setOnCheckedChangeListener(this);
        sbMessageInvalid.setOnCheckedChangeListener(this);
        sbPasswordInvalid.setOnCheckedChangeListener(this);
        sbOverdeuTip.setOnCheckedChangeListener(this);
        sbEndTip.setOnCheckedChangeListener(this);
    }
    @Override
    protected void initData() {
        // Runs once per screen creation. A failed fetch is not retried.
        getSettingInfo();
    }
    /**
     * 获取设置信息
     */
    private void getSettingInfo(){
        HttpUtil.getAsyncGETHeaders(this, OkHttpConfig.BASE_URL+OkHttpConfig.GET_SYSTEM_CONFIG, SystemSettingBean.class, new NetCallBack<SystemSettingBean>() {
            @Override
            public void onSucceed(SystemSettingBean requestBean) {
                // A non-success code is dropped in the same way as a failure, so RESULT_ID stays
                // empty.
                if (TextUtils.equals(OkHttpStatuCode.SUCCESS,requestBean.getCode())){
                    showSetting(requestBean);
                }
            }
            // A failed fetch is ignored. The switches keep their layout state and RESULT_ID stays
            // empty, so later toggles send no request and are undone.
            @Override
            public void onFailure(String errorType) {

            }
        });
    }
    private void showSetting(SystemSettingBean requestBean){
        // Switches are only turned on here, never off, so a field not equal to "1" keeps the state
        // set by the layout.
        if (requestBean!=null){
            // Every later update is sent against this id, so it must be stored before any toggle
            // can take effect.
            RESULT_ID = requestBean.getData().getId();
            if (TextUtils.equals(IS_OPEN,requestBean.getData().getIsSms())){
                sbMessage.setCheckedImmediatelyNoEvent(true);
            }
            if (TextUtils.equals(IS_OPEN,requestBean.getData().getIsEmail())){
                sbEmail.setCheckedImmediatelyNoEvent(true);
            }
            if (TextUtils.equals(IS_OPEN,requestBean.getData().getIsSignSms())){
                sbMessageInvalid.setCheckedImmediatelyNoEvent(true);
            }
            if (TextUtils.equals(IS_OPEN,requestBean.getData().getIsSignPwd())){
                sbPasswordInvalid.setCheckedImmediatelyNoEvent(true);
            }
            if (TextUtils.equals(IS_OPEN,requestBean.getData().getIsExpireSms())){
                sbOverdeuTip.setCheckedImmediatelyNoEvent(true);
            }
            if (TextUtils.equals(IS_OPEN,requestBean.getData().getIsEndSms())){
                sbEndTip.setCheckedImmediatelyNoEvent(true);
            }
        }
    }
    /**
     * Opens the screen. Settings are loaded in initData, so no extras are needed.
     */
    public static void jumToSystemSettingActivity(Context context){
        context.startActivity(new Intent(context,SystemSettingActivity.class));
    }
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
       // The value sent is read from the switch itself rather than from isChecked. For example,
       // turning the email switch on sends isEmail = "1" through changeSetting.
       switch (compoundButton.getId()){
           case R.id.sw_bt_message:
                changeSetting(R.id.sw_bt_message,"isSms",sbMessage.isChecked()?"1":"0");
               break;
           case R.id.sw_bt_email:
               changeSetting(R.id.sw_bt_email,"isEmail",sbEmail.isChecked()?"1":"0");
               break;
           case R.id.sw_bt_sign_message_invalid:
               changeSetting(R.id.sw_bt_sign_message_invalid,"isSignSms",sbMessageInvalid.isChecked()?"1":"0");
               break;
           case R.id.sw_bt_sign_password_invalid:
               changeSetting(R.id.sw_bt_sign_password_invalid,"isSignPwd",sbPasswordInvalid.isChecked()?"1":"0");
               break;
           case R.id.sw_bt_overdue_tip:
               changeSetting(R.id.sw_bt_overdue_tip,"isExpireSms",sbOverdeuTip.isChecked()?"1":"0");
               break;
           case R.id.sw_bt_sign_end_tip:
               changeSetting(R.id.sw_bt_sign_end_tip,"isEndSms",sbEndTip.isChecked()?"1":"0");
               break;
           default:
               break;
       }
    }
    /**
     * 改变设置
     */
    private void changeSetting(final int btId, String key, final String isChecked){
        // Without a record id the request is skipped and the switch goes back.
        if (TextUtils.isEmpty(RESULT_ID)){
            ((SwitchButton) findViewById(btId)).setCheckedImmediatelyNoEvent(!TextUtils.equals(IS_OPEN, isChecked));
            return;
        }
        // A view without an id sends nothing.
        if (btId==View.NO_ID){
            return;
        }
        Map<String,Object> map = new HashMap<>();
        // Only the changed field is sent along with the id, so each toggle is a separate
        // single-field update.
        map.put("id",RESULT_ID);
        map.put(key,isChecked);
        HttpUtil.getAsyncPostBodyWithCommonHeads(SystemSettingActivity.this, OkHttpConfig.BASE_URL+OkHttpConfig.UPDATE_SYSTEM_CONFIG, map, CommonBean.class, new NetCallBack<CommonBean>() {
            @Override
            public void onSucceed(CommonBean requestBean) {
                if (TextUtils.equals(OkHttpStatuCode.SUCCESS,requestBean.code)){
                    // On success the switch already shows the new state, so only a tip is shown.
                    ShowTipUtil.showTip(SystemSettingActivity.this,getResources().getString(R.string.change_success), ShowTipUtil.SHORT_TIME);
                }else {
                    // The reply arrived but was refused, so the switch is set to the opposite of
                    // what was sent. For example, a sent "1" unchecks the switch, and a sent "0"
                    // checks it again.
                    switch (btId){
                        case R.id.sw_bt_message:
                            if (TextUtils.equals(IS_OPEN, isChecked)){
                                sbMessage.setCheckedImmediatelyNoEvent(false);
                            }else {
                                sbMessage.setCheckedImmediatelyNoEvent(true);
                            }
                            break;
                        case R.id.sw_bt_email:
                            if (TextUtils.equals(IS_OPEN, isChecked)){
                                sbEmail.setCheckedImmediatelyNoEvent(false);
                            }else {
                                sbEmail.setCheckedImmediatelyNoEvent(true);
                            }
                            break;
                        case R.id.sw_bt_sign_message_invalid:
                            if (TextUtils.equals(IS_OPEN, isChecked)){
                                sbMessageInvalid.setCheckedImmediatelyNoEvent(false);
                            }else {
                                sbMessageInvalid.setCheckedImmediatelyNoEvent(true);
                            }
                            break;
                        case R.id.sw_bt_sign_password_invalid:
                            if (TextUtils.equals(IS_OPEN, isChecked)){
                                sbPasswordInvalid.setCheckedImmediatelyNoEvent(false);
                            }else {
                                sbPasswordInvalid.setCheckedImmediatelyNoEvent(true);
                            }
                            break;
                        case R.id.sw_bt_overdue_tip:
                            if (TextUtils.equals(IS_OPEN, isChecked)){
                                sbOverdeuTip.setCheckedImmediatelyNoEvent(false);
                            }else {
                                sbOverdeuTip.setCheckedImmediatelyNoEvent(true);
                            }
                            break;
                        case R.id.sw_bt_sign_end_tip:
                            if (TextUtils.equals(IS_OPEN, isChecked)){
                                sbEndTip.setCheckedImmediatelyNoEvent(false);
                            }else {
                                sbEndTip.setCheckedImmediatelyNoEvent(true);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onFailure(String errorType) {
                 // A failed request reverts the switch in the same way as a refused reply. No tip
                 // is shown in this case.
                 switch (btId){
                     case R.id.sw_bt_message:
                         if (TextUtils.equals(IS_OPEN, isChecked)){
                             sbMessage.setCheckedImmediatelyNoEvent(false);
                         }else {
                             sbMessage.setCheckedImmediatelyNoEvent(true);
                         }
                         break;
                     case R.id.sw_bt_email:
                         if (TextUtils.equals(IS_OPEN, isChecked)){
                             sbEmail.setCheckedImmediatelyNoEvent(false);
                         }else {
                             sbEmail.setCheckedImmediatelyNoEvent(true);
                         }
                         break;
                     case R.id.sw_bt_sign_message_invalid:
                         if (TextUtils.equals(IS_OPEN, isChecked)){
                             sbMessageInvalid.setCheckedImmediatelyNoEvent(false);
                         }else {
                             sbMessageInvalid.setCheckedImmediatelyNoEvent(true);
                         }
                         break;
                     case R.id.sw_bt_sign_password_invalid:
                         if (TextUtils.equals(IS_OPEN, isChecked)){
                             sbPasswordInvalid.setCheckedImmediatelyNoEvent(false);
                         }else {
                             sbPasswordInvalid.setCheckedImmediatelyNoEvent(true);
                         }
                         break;
                     case R.id.sw_bt_overdue_tip:
                         if (TextUtils.equals(IS_OPEN, isChecked)){
                             sbOverdeuTip.setCheckedImmediatelyNoEvent(false);
                         }else {
                             sbOverdeuTip.setCheckedImmediatelyNoEvent(true);
                         }
                         break;
                     case R.id.sw_bt_sign_end_tip:
                         if (TextUtils.equals(IS_OPEN, isChecked)){
                             sbEndTip.setCheckedImmediatelyNoEvent(false);
                         }else {
                             sbEndTip.setCheckedImmediatelyNoEvent(true);
                         }
                         break;
                     default:
                         break;
                 }
            }
        });
    }
}
