/*
 * Shows a prompt to users who have not passed real-name verification. The tip and the main button
 * depend on the user type stored in SpManager. A personal user sees a tip with its 《》 part in blue
 * and a button that asks for camera and storage permissions before opening face recognition. A
 * company user gets a button that copies the URL after the tip's full-width colon to the
 * clipboard. The QR scan icon is wired for every user type, and both permission paths share one
 * RxPermissions field that is created lazily.
 */
package com.evtelin.signature.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.evtelin.signature.R;
import com.evtelin.signature.activity.PostRecognitionFaceActivity;
import com.evtelin.signature.activity.ScanQRCodeActivity;
import com.evtelin.signature.constant.AppConstant;
import com.evtelin.signature.util.ShowTipUtil;
import com.evtelin.signature.util.SpManager;

/**未实名认证时提示用户进行实名认证的界面*/
public class HasNoRecognitionFragment extends BaseFragment {

    /**
     * Created on the first tap that needs it, then reused by both the recognition button and the
     * scan icon.
     */
    RxPermissions rxPermissions;
    @Override
    public void initView(View view) {
        Button btGoToRecognitionOrPlaster=view.findViewById(R.id.bt_go_to_recognition_or_plaster);
        ImageView ivToScanQrCode =view.findViewById(R.id.iv_to_scan_qr_code);
        TextView tvNoCertifyTip=view.findViewById(R.id.tv_no_certify_tip);
        TextView tvName=view.findViewById(R.id.tv_name);
        String name= (String) SpManager.getInstance(getContext()).get(SpManager.SpKey.USER_NAME,"");
        // A stored name that is empty or the literal text "null" is treated as missing, so the
        // stored phone number is shown instead.
        if(TextUtils.isEmpty(name)||TextUtils.equals(name,"null")){
            tvName.setText((String) SpManager.getInstance(getContext()).get(SpManager.SpKey.USER_TEL,""));
        }else {
            tvName.setText(name);
        }
        // A type other than USER_PERSON or USER_COMPANY matches neither branch, so the tip and
        // button keep their layout text and the button gets no click handler.
        int type= (int) SpManager.getInstance(getContext()).get(SpManager.SpKey.USER_TYPE, 0);
        if(type==AppConstant.USER_PERSON){
            //个人
            String noCertifyPersonalTip=getResources().getString(R.string.no_certify_personal_tip);
            int start=noCertifyPersonalTip.indexOf("《");
            // The blue span runs from the first 《 through the last 》, and adding 1 puts the
            // exclusive end after the closing bracket. For example, in "a《b》c" start is 1 and end
            // is 4, which colors "《b》".
            int end=noCertifyPersonalTip.lastIndexOf("》")+1;
            SpannableString spannableString=new SpannableString(noCertifyPersonalTip);
            ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
            spannableString.setSpan(blueSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvNoCertifyTip.setText(spannableString);
            btGoToRecognitionOrPlaster.setText(getResources().getString(R.string.go_to_recognition));
            btGoToRecognitionOrPlaster.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("CheckResult")
                @Override
                public void onClick(View v) {
                    if(rxPermissions==null){
                        rxPermissions=new RxPermissions(HasNoRecognitionFragment.this);
                    }
                    // RxPermissions emits one combined result, which is true only when all three
                    // permissions are granted. On a refusal nothing opens and no tip is shown.
                    rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)
                            .subscribe(r->{
                                if(r){
                                    PostRecognitionFaceActivity.jumpToPostRecognitionActivity(getContext());
                                }
                            });
                }
            });

        }else if(type==AppConstant.USER_COMPANY){
            //企业
            String noCertifyCompanyTip=getResources().getString(R.string.no_certify_company_tip);
            //取中文冒号之后的网址
            int index = noCertifyCompanyTip.indexOf("：");
            // If the tip has no full-width colon, indexOf returns -1, substring(0) takes the whole
            // tip, and that whole text is what gets copied.
            final String url = noCertifyCompanyTip.substring(index + 1);
            tvNoCertifyTip.setText(noCertifyCompanyTip);
            btGoToRecognitionOrPlaster.setText(getResources().getString(R.string.go_to_personal_url));
            btGoToRecognitionOrPlaster.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //创建剪贴板并赋值
                    ClipboardManager clipboardManager= (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // The URL goes to the clipboard as plain text under a fixed label, and then a
                    // short confirmation tip is shown.
                    ClipData clipData=ClipData.newPlainText("Label",url);
                    clipboardManager.setPrimaryClip(clipData);
                    ShowTipUtil.showTip(getContext(),getContext().getResources().getString(R.string.personal_success),ShowTipUtil.SHORT_TIME );
                }
            });
        }

        // This listener is set whatever the user type, so anyone on this screen can open the
        // scanner once the same three permissions are granted.
        ivToScanQrCode.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onClick(View v) {
                if(rxPermissions==null){
                    rxPermissions=new RxPermissions(HasNoRecognitionFragment.this);
                }
                rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(r->{
                            if(r){
                                ScanQRCodeActivity.jumpToScanQRCodeActivity(getContext());
                            }
                        });
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_has_no_recognition;
    }

    @Override
    public void initData() {

    }

    /**
     * Takes no arguments, because everything the screen shows is read from SpManager when the view
     * is built.
     */
    public static HasNoRecognitionFragment newInstance() {
        return new HasNoRecognitionFragment();
    }
}
