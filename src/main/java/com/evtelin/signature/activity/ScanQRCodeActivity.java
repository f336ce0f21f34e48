package com.evtelin.signature.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvarex.utils.ASCUtil;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.evtelin.signature.ActivityManager;
import com.evtelin.signature.R;
import com.evtelin.signature.util.SpManager;

/**
 * Full-screen QR scanner that hosts the zxing CaptureFragment. It extends AppCompatActivity rather
 * than BaseActivity and registers itself with ActivityManager directly.
 */
public class ScanQRCodeActivity extends AppCompatActivity {

    private TextView tvScanQRCodeFail;
    private LinearLayout llScanQRCodeFail;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_scan_qr_code);
        ActivityManager.getInstance().addActivity(this);

        tvScanQRCodeFail = findViewById(R.id.tv_scan_qr_code_fail);
        llScanQRCodeFail = findViewById(R.id.ll_scan_qr_code_fail);

        ImageView ivScanQrcodeBack = findViewById(R.id.iv_scan_qr_code_back);
        ivScanQrcodeBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        CaptureFragment captureFragment = new CaptureFragment();
        // The custom scan layout must be set in the fragment arguments before the fragment is
        // committed.
        CodeUtils.setFragmentArgs(captureFragment, R.layout.layout_scan_qr_code);
        captureFragment.setAnalyzeCallback(analyzeCallback);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_scan_qr_code_container, captureFragment).commit();
    }

    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String scanContent) {
            Log.i("SIGN", "=========onAnalyzeSuccess========" + scanContent);
            // The code is the last path segment of the scanned content
            String resultCode = scanContent.substring(scanContent.lastIndexOf("/") + 1);
            // With no "/" in the content, lastIndexOf gives -1 and the whole content is kept.
            // "x/y/abc" yields "abc".
            boolean ourQRCode = ASCUtil.isOurQRCode(resultCode);
            if (ourQRCode) {
                // An accepted code is stored under QR_lAST_CODE before moving to
                // PostRecognitionFaceActivity.
                SpManager.getInstance(ScanQRCodeActivity.this).put(SpManager.SpKey.QR_lAST_CODE, resultCode);
                PostRecognitionFaceActivity.jumpToPostRecognitionActivity(ScanQRCodeActivity.this);
            } else {
                // A code rejected by isOurQRCode only reveals the failure panel, and the user
                // stays on this screen.
                llScanQRCodeFail.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnalyzeFailed() {
            // Shows the failure panel with this text.
            tvScanQRCodeFail.setText("认证失败");
            llScanQRCodeFail.setVisibility(View.VISIBLE);
        }
    };

    public static void jumpToScanQRCodeActivity(Context from) {
        Intent i = new Intent(from, ScanQRCodeActivity.class);
        from.startActivity(i);
    }
}
