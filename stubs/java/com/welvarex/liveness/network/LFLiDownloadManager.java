// Stand-in for the liveness SDK's licence download, done like the app's LFLicDownloadManager: GET the
// address for JSON {lic_url, md5}, GET lic_url, and save the text to the path given to
// LFLivenessSDK.initLicPath only if its MD5 matches. (A saved file still does not pass checkLicenseValid.)
package com.welvarex.liveness.network;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvarex.liveness.LFLivenessSDK;
import com.welvarex.network.LFGetRequestUtils;
import com.welvarex.network.LFNetRequestCallback;
import com.welvarex.utils.LFLog;
import com.welvarex.utils.LFSDCardUtils;
import com.welvarex.utils.MD5Util;

import java.io.File;

public class LFLiDownloadManager {
    private final String licPath;

    private LFLiDownloadManager(String licPath) {
        this.licPath = licPath;
    }

    public static LFLiDownloadManager getInstance(Context context) {
        return new LFLiDownloadManager(LFLivenessSDK.getInstance(context).getLicSDCardPath());
    }

    public void downLoadLic(String infoUrl) {
        LFGetRequestUtils.getRequest(infoUrl, new Logged() {
            @Override
            public void completed(String body) {
                LFLog.i("LFLiDownloadManager response:" + body);
                JSONObject info = JSON.parseObject(body);
                if (info == null) return;
                final String md5 = info.getString("md5");
                LFGetRequestUtils.getRequest(info.getString("lic_url"), new Logged() {
                    @Override
                    public void completed(String lic) {
                        if (!TextUtils.isEmpty(licPath) && TextUtils.equals(md5, MD5Util.MD5(lic))) {
                            LFSDCardUtils.saveFile(new File(licPath), lic);
                        } else {
                            LFLog.i("LFLiDownloadManager md5校验失败");
                        }
                    }
                });
            }
        });
    }

    private abstract static class Logged extends LFNetRequestCallback {
        @Override
        public void failed(int code, String message) {
            LFLog.i("LFLiDownloadManager code:" + code + ";error:" + message);
        }
    }
}
