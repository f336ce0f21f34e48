/*
 * Shows the service agreement page from the server in a WebView, with a back button and a progress
 * bar that is visible while a page loads.
 */
package com.evtelin.signature.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evtelin.signature.R;
import com.evtelin.signature.httptemporary.OkHttpConfig;

/**
 * 注册点击服务协议
 */
public class UserRegisterAgreementActivity extends BaseActivity {
    private WebView webContent;
    private ProgressBar pbProgress;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_register_agreement;
    }

    @Override
    protected void initView() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        webContent = (WebView) findViewById(R.id.web_show_content);
        pbProgress = (ProgressBar) findViewById(R.id.pb_progress);
        webContent.getSettings().setJavaScriptEnabled(true);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // The address is built from OkHttpConfig, so the page comes from the same server base as
        // the app's requests.
        webContent.loadUrl(OkHttpConfig.BASE_URL + OkHttpConfig.USER_AGREEMENT);
        // The client shows the bar when a page starts loading and hides it when the page finishes.
        // Because a client is installed, links followed inside the page also load in this WebView.
        webContent.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (pbProgress!=null){
                    pbProgress.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (pbProgress!=null){
                    pbProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Opens the screen. The URL is fixed by OkHttpConfig, so no extras are passed.
     */
    public static void jumpToUserAgreement(Context context){
        context.startActivity(new Intent(context,UserRegisterAgreementActivity.class));
    }
}
