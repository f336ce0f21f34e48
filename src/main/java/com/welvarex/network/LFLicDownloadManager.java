/*
 * Fetches a licence file in two steps and writes it to a given path. downLoadLic stores the target
 * path and requests a JSON description, which is parsed into LFLicenceModel. downLoadLicContent
 * then fetches lic_url and compares the MD5 of the content with the description's md5, and
 * saveLicFile runs only on a match. An existing file is first copied into a temp folder beside it,
 * then deleted and rewritten; the backup is copied back if the write fails. The path and parsed
 * result are fields of the singleton, so a second download started before the first finishes
 * changes the path the first one saves to.
 */
package com.welvarex.network;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.welvarex.utils.LFLog;
import com.welvarex.utils.LFSDCardUtils;
import com.welvarex.utils.MD5Util;

import java.io.File;

public class LFLicDownloadManager {

    private static String TAG = "LFLicDownloadManager";

    private String licSDCardPath;
    private static LFLicDownloadManager instance;

    private LFLicenceModel licResult;

    private LFLicDownloadManager() {

    }

    public static LFLicDownloadManager getInstance() {
        if (instance == null) {
            synchronized (LFLicDownloadManager.class) {
                if (instance == null) {
                    instance = new LFLicDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 下载licence文件
     *
     * @param downloadUrl
     * @param licSDCardPath
     */
    public void downLoadLic(String downloadUrl, String licSDCardPath) {
        this.licSDCardPath = licSDCardPath;

        LFGetRequestUtils.getRequest(downloadUrl, new LFNetRequestCallback() {
            @Override
            public void completed(String responseResult) {
                LFLog.i(TAG + "response:" + responseResult);

                // An empty response, or JSON that parses to null, ends the chain without any
                // further request.
                if (!TextUtils.isEmpty(responseResult)) {
                    licResult = JSON.parseObject(responseResult, LFLicenceModel.class);
                    if (licResult != null) {
                        downLoadLicContent(licResult.lic_url, licResult.md5);
                    }
                }
            }

            @Override
            public void failed(int responseCode, String errorMessage) {
                super.failed(responseCode, errorMessage);
                LFLog.i(TAG + "code:" + responseCode + ";error:" + errorMessage);
            }
        });
    }

    private void downLoadLicContent(String downloadUrl, final String cloudMd5) {
        LFGetRequestUtils.getRequest(downloadUrl, new LFNetRequestCallback() {
            @Override
            public void completed(String responseResult) {
                LFLog.i(TAG + "response:" + responseResult);
                String contentMd5 = MD5Util.MD5(responseResult);
                // TextUtils.equals is case-sensitive, so the md5 from the description must be in
                // the same form that MD5Util.MD5 produces.
                if (TextUtils.equals(cloudMd5, contentMd5)) {
                    saveLicFile(responseResult);
                } else {
                    LFLog.i(TAG + "md5校验失败");
                }
            }

            @Override
            public void failed(int responseCode, String errorMessage) {
                super.failed(responseCode, errorMessage);
                // A network failure logs the same message as a hash mismatch, and no file is
                // written.
                LFLog.i(TAG + "md5校验失败");
            }
        });
    }

    private void saveLicFile(String licContent) {
        if (TextUtils.isEmpty(licSDCardPath))
            return;
        //sdcard中的文件名称
        String[] licName = licSDCardPath.split(File.separator);

        // The last path segment is the file name, for example "/sdcard/lic/a.lic" gives "a.lic".
        String tempLicName = licName[licName.length - 1];

        //更新licence前先备份文件
        File licFile = new File(licSDCardPath);

        if (licFile.exists()) {
            //备份文件夹路径
            String tempDirPath = licFile.getParent() + File.separator + "temp";
            //备份文件路径
            String tempLicPath = tempDirPath + File.separator + tempLicName;

            boolean copyResult = LFSDCardUtils.copyFile(licSDCardPath, tempLicPath);
            // If the copy or the delete fails, the existing licence is kept and nothing new is
            // written.
            if (copyResult) {
                boolean deleteResult = licFile.delete();
                if (deleteResult) {
                    boolean saveResult = LFSDCardUtils.saveFile(licFile, licContent);
                    if (!saveResult) {
                        //如果更新licence失败把备份的文件再拷贝回来
                        LFSDCardUtils.copyFile(tempLicPath, licSDCardPath);
                    }
                    // The backup folder is removed after the write attempt, whether the new
                    // content was saved or the backup was restored.
                    LFSDCardUtils.deleteFile(new File(tempDirPath));
                }
            }
        } else {
            LFSDCardUtils.saveFile(licFile, licContent);
        }
    }
}
