/*
 * Screen that takes an ID card scan and then a liveness check, and passes both results on to a
 * result screen. During setup it points the OCR and liveness SDKs at their license files and
 * requests new licenses when needed. Tapping scan asks for camera and storage permissions and
 * opens the card scanner. The scanned card comes back as an EventBus MessageEvent, which fills in
 * the name and a masked number and shows the next button. Next builds the liveness intent from
 * stored settings, and onActivityResult sends the returned code through dealDetectResult, either
 * to a toast or to the result screen with the card and liveness result.
 */
package com.evtelin.signature.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvarex.idcard.IDCardRecognizer;
import com.welvarex.liveness.LFLivenessSDK;
import com.welvarex.liveness.network.LFLiDownloadManager;
import com.welvarex.liveness.ui.LivenessActivity;
import com.welvarex.liveness.util.LFReturnResult;
import com.welvarex.network.LFLicDownloadManager;
import com.welvarex.ocr.idcard.LFIDCardScan;
import com.welvarex.utils.LFSDCardUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.evtelin.signature.R;
import com.evtelin.signature.bean.MessageEvent;
import com.evtelin.signature.constant.LFConstants;
import com.evtelin.signature.help.IDCardViewData;
import com.evtelin.signature.util.LFCommonUtils;
import com.evtelin.signature.util.LFSpLivenessUtils;
import com.evtelin.signature.util.LFSpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PostRecognitionFaceActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Request code shared by startLiveness and onActivityResult; only results carrying this code
     * are handled.
     */
    private static final int KEY_TO_DETECT_REQUEST_CODE = 101;

    private TextView tvName, tvCardNum, tvScan;
    private LinearLayout llScanIdCard;
    private Button btNext;
    private RxPermissions rxPermissions;
    private static final int LF_SCAN_ID_CARD_BOTH_REQUEST = 102;

    /**
     * Card read from the scan event; it is kept in the saved state and sent to the result screen
     * with the liveness result, and stays null until a scan event arrives or a saved copy is
     * restored.
     */
    private IDCardViewData mFrontCardViewData;


    @Override
    protected void initView() {

        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(this);

        tvName = (TextView) findViewById(R.id.tv_name);
        tvCardNum = (TextView) findViewById(R.id.tv_id_card_num);
        tvScan = (TextView) findViewById(R.id.tv_scan);
        tvScan.setOnClickListener(this);
        btNext = (Button) findViewById(R.id.bt_next);
        btNext.setOnClickListener(this);
        // Licenses are set up before the user can start a scan.
        initSDK();
        // Registering here lets OnEvent receive the scan result while this screen exists; it pairs
        // with the unregister in onDestroy.
        EventBus.getDefault().register(this);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recognition;
    }

    @Override
    protected void initData() {

    }

    /** The scanned card is kept in the saved state, as the system may recreate this screen while the liveness camera is in front. */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mFrontCardViewData", mFrontCardViewData);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mFrontCardViewData = (IDCardViewData) savedInstanceState.getSerializable("mFrontCardViewData");
    }

    private void initSDK() {
        // The OCR license is a fixed file under the SD card base directory; a download is
        // requested when the check fails or fewer than 500 days remain, so renewal is asked for
        // long before the license lapses as well as when it is invalid.
        LFIDCardScan.getInstance().initLicensePath(this, LFSDCardUtils.getSDCardBaseDir() + File.separator + "lfOCRIDLicense" + File.separator + "WelvarexID_OCR.lic", "WelvarexID_OCR.lic");
        int IDCardRemainingDays = LFIDCardScan.getInstance().getRemainingDays(this);
        if (LFIDCardScan.getInstance().checkLicenseValid(this) == false || IDCardRemainingDays < 500) {
            // 请保持设备的网络通畅
            LFLicDownloadManager.getInstance().downLoadLic(LFConstants.LICENSE_INFO_URL + "/" + LFConstants.LICENSE_MIDDLE_PATH, LFIDCardScan.getInstance().getLicSDCardPath());
        }
        // The liveness license follows the same rule with its own path, check and download
        // manager.
        LFLivenessSDK.getInstance(this).initLicPath(com.welvarex.liveness.util.LFSDCardUtils.getSDCardBaseDir() + File.separator + "liveness_license" + File.separator + "WelvarexID_Liveness.lic", "WelvarexID_Liveness.lic");
        int LivenessRemainingDays = LFLivenessSDK.getInstance(this).getRemainingDays();
        if (LFLivenessSDK.getInstance(this).checkLicenseValid() == false || LivenessRemainingDays < 500) {
            // 请保持设备的网络通畅
            LFLiDownloadManager.getInstance(PostRecognitionFaceActivity.this).downLoadLic(LFConstants.LICENSE_INFO_URL + "/lfLivenessLicense");
        }


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_scan:
                // RxPermissions is created on the first tap and then reused; the scanner opens
                // only when the combined request reports every permission granted, and a denial
                // does nothing here.
                if (rxPermissions == null) rxPermissions = new RxPermissions(this);
                rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(granted -> {
                            if (granted) {
                                toScanIdCardBoth();
                            }
                        });
                break;
            case R.id.bt_next:
                startLiveness();
                break;
        }
    }


    /**
     * The scanner is started without a request code, so nothing comes back through
     * onActivityResult; the card reaches this screen only through OnEvent.
     */
    private void toScanIdCardBoth() {
        Intent intent = getScanBothIdCardIntent(IDCardRecognizer.Mode.FRONT, "请将身份证正面放入扫描框内");
        startActivity(intent);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every liveness result code is passed on, so cancel and failures show their message.
        if (requestCode == KEY_TO_DETECT_REQUEST_CODE) {
            dealDetectResult(data, resultCode);
        }
    }

    /**
     * Runs on the main thread, so it can write to the views directly; events of any other message
     * type are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEvent(MessageEvent messageEvent) {
        if (messageEvent != null && TextUtils.equals(messageEvent.getMessageType(), "SCAN_ID_CARD")) {
            mFrontCardViewData = messageEvent.getmIDCardViewData();
            tvName.setText(mFrontCardViewData.getStrName());
            // 只显示证件号的前 6 位和第 15 位之后的部分
            String strID = mFrontCardViewData.getStrID();
            // Example: for an 18-character ID, substring(0, 6) keeps the first six characters and
            // substring(14) keeps the last four, with a fixed run of asterisks between them; the
            // ID needs at least 14 characters for both calls to succeed.
            tvCardNum.setText(strID.substring(0, 6) + "**************" + strID.substring(14));
            btNext.setVisibility(View.VISIBLE);
            tvScan.setText(getResources().getString(R.string
                    .scan_success));
            tvScan.setEnabled(false);
        }
    }

    /**
     * 获取扫描正反面的Intent
     *
     * @param idCardType 识别模式
     * @param showTips   扫描框提示语
     */
    private Intent getScanBothIdCardIntent(IDCardRecognizer.Mode idCardType, String showTips) {
        // Both sides are requested: scanning starts at the front, the back frame image is
        // supplied, and cropped and full camera images are asked for on each side. The scan line,
        // in-frame rule, timeout and autofocus come from stored settings.
        Intent intent = new Intent(this, IDCardBothActivity.class);
        int backCardResId = R.drawable.icon_scan_back;    // 反面取景框图片
        intent.putExtra("com.welvarex.card.backDrawable", backCardResId);
        intent.putExtra("com.welvarex.idcard.recognizeMode", idCardType);

        intent.putExtra("com.welvarex.card.scanTips", showTips);   // 扫描框提示语
        intent.putExtra("com.welvarex.card.orientation", getScanOrientation()); // 扫描方向
        intent.putExtra("key_front_crop_bitmap", true);           // 返回裁切的正面图片
        intent.putExtra("key_front_camera_aperture_bitmap", true);              // 返回原始的正面图片
        intent.putExtra("key_back_crop_bitmap", true);       // 是否返回裁切的背面
        intent.putExtra("key_back_camera_aperture_bitmap", true);          // 是否返回原始的背面

        intent.putExtra("com.welvarex.card.scan.line.status", LFSpUtils.getIsShowScanCursor(this)); // 设置扫描线动画的开启和关闭
        intent.putExtra("com.welvarex.card.guideColor", Color.parseColor("#78FFFFFF")); // 扫描框颜色
        intent.putExtra("com.welvarex.card.scan.is.in.frame", getScanIsInFrame()); // 扫描成功后需要四角在扫码框内时才返回
        intent.putExtra("com.welvarex.card.scan.time.out", getScanTimeOut()); // 扫描超时时间
        intent.putExtra("com.welvarex.card.scan.auto.focus", getScanIsAutoFocus()); // 是否开启自动对焦

        return intent;
    }

    private int getScanOrientation() {
        // Maps the stored setting to the value the scanner expects: 1 becomes 4, 2 stays 2, and 0
        // or any other value becomes 1.
        int orientation = LFSpUtils.getScanOrientation(this, 0);
        switch (orientation) {
            case 1:
                orientation = 4;
                break;
            case 2:
                orientation = 2;
                break;
            default:
                orientation = 1;
                break;
        }
        return orientation;
    }

    private boolean getScanIsInFrame() {
        // Defaults to true when no setting is stored.
        return LFSpUtils.getScanIsInFrame(this, true);
    }

    private int getScanTimeOut() {
        // 30 is the fallback timeout when no setting is stored.
        return LFSpUtils.getScanTimeOut(this, 30);
    }

    private boolean getScanIsAutoFocus() {
        return LFSpUtils.getScanAutoFocus(this);
    }

    // ---------活体检测部分---------//

    /**
     * 启动活体检测页
     */
    private void startLiveness() {

        // Any exception while building or starting the intent is only printed, so the user gets no
        // message and onActivityResult is not called.
        try {

            Bundle bundle = new Bundle();

            //输出类型
            bundle.putString("outType", getOutputType());

            //检测动作顺序
            bundle.putString("com.welvarex.liveness.motionSequence", getActionSequence());

            //是否提示音
            bundle.putBoolean("soundNotice", LFSpLivenessUtils.getMusicTipSwitch(this));

            //动作活体检测难度
            bundle.putString("complexity", getComplexity());

            Intent intent = new Intent();
            intent.setClass(this, LivenessActivity.class);
            intent.putExtras(bundle);
            intent.putExtra("key_detect_image_result", true); // 返回图片格式
            intent.putExtra("key_detect_proto_buf_result", true); // 返回 PB 格式
            intent.putExtra("key_detect_video_result", true); // 返回视频
            startActivityForResult(intent, KEY_TO_DETECT_REQUEST_CODE);
        } catch (Exception error) {
            error.printStackTrace();
        }

    }


    private String getOutputType() {
        return LFSpLivenessUtils.getOutputType(this, "multiImg");
    }

    /**
     * Random order is used when it is switched on. Otherwise the stored sequence is used, and an
     * empty one falls back to BLINK, MOUTH, NOD, YAW in that order.
     */
    private String getActionSequence() {
        String actionSequence;
        if (LFSpLivenessUtils.getUseRandomSequence(this)) {
            actionSequence = getRandomSequence();
        } else {
            actionSequence = LFSpLivenessUtils.getActionSequence(this);
            if (TextUtils.isEmpty(actionSequence)) {
                actionSequence = LFCommonUtils.getActionSequence(getDefaultSequenceList());
            }
        }
        return actionSequence;
    }

    /**
     * Draws indexes 0 to 3 and skips repeats until all four distinct actions are collected, so the
     * result is a shuffle of all four. Example: draws 2, 2, 0, 3, 1 give NOD, BLINK, YAW, MOUTH;
     * the loop ends once every index has been drawn.
     */
    private String getRandomSequence() {
        Random random = new Random();
        List<String> sequenceList = new ArrayList<>();
        while (true) {
            String action = getActionByPosition(random.nextInt(4));
            if (!sequenceList.contains(action)) {
                sequenceList.add(action);
            }
            if (sequenceList.size() >= 4) {
                break;
            }
        }
        return LFCommonUtils.getActionSequence(sequenceList);
    }

    /**
     * Only 0 to 3 are passed in from getRandomSequence, so the empty fallback is not reached from
     * there.
     */
    private String getActionByPosition(int position) {
        String action = "";
        switch (position) {
            case 0:
                action = "BLINK";
                break;
            case 1:
                action = "MOUTH";
                break;
            case 2:
                action = "NOD";
                break;
            case 3:
                action = "YAW";
                break;
        }
        return action;
    }

    private List<String> getDefaultSequenceList() {
        List<String> defaultSequenceList = new ArrayList<>();
        defaultSequenceList.add("BLINK");
        defaultSequenceList.add("MOUTH");
        defaultSequenceList.add("NOD");
        defaultSequenceList.add("YAW");
        return defaultSequenceList;
    }

    private String getComplexity() {
        return LFSpLivenessUtils.getComplexity(this, "normal");
    }

    /**
     * 处理活体检测返回结果。
     */
    private void dealDetectResult(Intent data, int resultCode) {
        // RESULT_OK and RESULT_CANCELED are the platform codes and the numeric cases are liveness
        // error codes; any code not listed is dropped without a message.
        switch (resultCode) {
            case Activity.RESULT_OK:
                detectSuccess(data);
                break;

            case Activity.RESULT_CANCELED:
                showToast("检测取消");
                break;

            case 2:
                showToast("相机权限获取失败或权限被拒绝");
                break;

            case 4:
                showToast("未替换包名或包名错误");
                break;

            case 5:
            case 1001:
                showToast("算法SDK初始化失败：可能是授权文件或模型路径错误，SDK权限过期，包名绑定错误");
                break;

            case 6:
                showToast("授权文件过期");
                break;

        }

    }

    private void detectSuccess(Intent data) {
        // Starts with an empty result so the result screen still opens when no data Intent comes
        // back; otherwise the serialized result extra replaces it.
        LFReturnResult lfReturnResult = new LFReturnResult();
        if (null != data) {
            lfReturnResult = (LFReturnResult) data.getSerializableExtra("key_detect_result");
        }
        toDetectResult(lfReturnResult);
    }

    private void toDetectResult(LFReturnResult result) {
        Intent intent = new Intent(this, LFLivenessDetectResultActivity.class);
        // The liveness result and the scanned card travel together in one Bundle under the BUNDLE
        // extra, using the same card key as the saved state.
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_detect_result", result);
        bundle.putSerializable("mFrontCardViewData",mFrontCardViewData);
        intent.putExtra("BUNDLE", bundle);
        startActivity(intent);
    }


    private void showToast(final String msg) {
        // Posting to the UI thread lets this be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PostRecognitionFaceActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens this screen with no extras, since it gathers everything it needs itself.
     */
    public static void jumpToPostRecognitionActivity(Context context) {
        context.startActivity(new Intent(context, PostRecognitionFaceActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the register call in initView, so a destroyed screen no longer
        // receives scan events.
        EventBus.getDefault().unregister(this);

    }
}
