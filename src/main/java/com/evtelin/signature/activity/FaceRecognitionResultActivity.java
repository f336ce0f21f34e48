/*
 * Shows whether face recognition succeeded, based on the FACE_RECOGNITION_RESULT extra set by
 * jumpToFaceRecognitionActivity, and then sends the user onward. The back icon, the re-certify
 * button and the hardware back key all call jumpLogic. It reads the stored login flag: a logged-in
 * user gets a FACE_RECOGNITION_GET_USER_INFO event and the main screen, and anyone else gets the
 * login screen.
 */
package com.evtelin.signature.activity;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelin.signature.R;
import com.evtelin.signature.bean.MessageEvent;
import com.evtelin.signature.util.SpManager;

import org.greenrobot.eventbus.EventBus;

/**
 * 人脸识别结果页面
 */
public class FaceRecognitionResultActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_certify_result;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        ImageView ivBack = findViewById(R.id.iv_back);
        ImageView ivCertifyResult = findViewById(R.id.iv_certify_result);
        TextView tvCertifyResult = findViewById(R.id.tv_certify_result);
        Button btReCertify = findViewById(R.id.bt_re_certify);
        Intent intent = getIntent();
        if (intent != null) {
            String faceRecognitionResult = intent.getStringExtra("FACE_RECOGNITION_RESULT");
            // Only the exact FACE_RECOGNITION_SUCCESS value counts as success; any other string
            // shows the failure icon, the failure text and the re-certify button.
            if(faceRecognitionResult.equals("FACE_RECOGNITION_SUCCESS")){
                ivCertifyResult.setImageDrawable(getResources().getDrawable(R.drawable.icon_certify_success));
                tvCertifyResult.setText(getResources().getString(R.string.string_certify_success));
                btReCertify.setVisibility(View.GONE);
            }else{
                btReCertify.setVisibility(View.VISIBLE);
                btReCertify.setText(getResources().getString(R.string.re_certify));
                ivCertifyResult.setImageDrawable(getResources().getDrawable(R.drawable.icon_certify_fail));
                tvCertifyResult.setText(getResources().getString(R.string.string_certify_fail));
            }
        }
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             jumpLogic();
            }
        });

        // Re-certify does not restart recognition here; it takes the same route as back.
        btReCertify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               jumpLogic();
            }
        });

    }

    private void jumpLogic(){
        // The login flag defaults to false when it was never stored, which sends the user to the
        // login screen.
        boolean isLogin = (boolean) SpManager.getInstance(FaceRecognitionResultActivity.this).get(SpManager.SpKey.IS_LOGIN, false);
        if (isLogin) {
            MessageEvent messageEvent = new MessageEvent("FACE_RECOGNITION_GET_USER_INFO");
            // The event is posted before MainActivity is started.
            EventBus.getDefault().post(messageEvent);
            MainActivity.jumpToMainActivity(FaceRecognitionResultActivity.this);
        } else {
            LoginActivity.jumpToLoginActivity(FaceRecognitionResultActivity.this);
        }
    }

    public static void jumpToFaceRecognitionActivity(Context context, String faceRecognitionResult) {
        Intent intent = new Intent(context, FaceRecognitionResultActivity.class);
        intent.putExtra("FACE_RECOGNITION_RESULT", faceRecognitionResult);
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and sent through jumpLogic, so the default back handling never runs for
        // this key.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            jumpLogic();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
