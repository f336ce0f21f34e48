/*
 * Shows a face liveness check result passed in by the launching intent, and uploads face and ID
 * card images for recognition. refreshData decodes the first result image into both image views
 * and keeps it as imageBitmap for upload. The restart control calls identifyRole. On a worker
 * thread that reads three stored images and saves the live bitmap, then hands all four files to
 * the main-thread handler as message 0. The handler posts them with the last QR code and the ID
 * card name and number, then opens the recognition result screen marked success or fail.
 * startLiveness launches the SDK's LivenessActivity, and the result it returns through
 * onActivityResult replaces mReturnResult and is redrawn.
 */
package com.evtelin.signature.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvarex.liveness.LFLivenessSDK;
import com.welvarex.liveness.ui.LivenessActivity;
import com.welvarex.liveness.util.LFProtoBufUtil;
import com.welvarex.liveness.util.LFReturnResult;
import com.welvarex.liveness.util.LivenessUtils;
import com.evtelin.signature.ActivityManager;
import com.evtelin.signature.R;
import com.evtelin.signature.bean.FaceRecognitionBean;
import com.evtelin.signature.constant.AppConstant;
import com.evtelin.signature.help.IDCardViewData;
import com.evtelin.signature.httptemporary.HttpUtil;
import com.evtelin.signature.httptemporary.NetCallBack;
import com.evtelin.signature.httptemporary.OkHttpConfig;
import com.evtelin.signature.httptemporary.OkHttpStatuCode;
import com.evtelin.signature.util.FileUtil;
import com.evtelin.signature.util.LFCommonUtils;
import com.evtelin.signature.util.LFSpLivenessUtils;
import com.evtelin.signature.util.SpManager;
import com.evtelin.signature.view.dialog.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class LFLivenessDetectResultActivity extends AppCompatActivity {
    private static final String TAG = "LFLivenesResultActivity";

    /**
     * onActivityResult checks this code, so only the result of the launch in startLiveness reaches
     * dealDetectResult.
     */
    private static final int KEY_TO_DETECT_REQUEST_CODE = 1;

    private ImageView mIvResultCenter;
    private RelativeLayout mRlytSmall;
    private ImageView mIvResultSmall;
    private TextView mTvResultCount;
    private TextView mTvRestartDetect;
    private ImageView mIvBack;
    private LFReturnResult mReturnResult;
    /**
     * The same key names the result inside the incoming "BUNDLE" and the extra in the data that
     * LivenessActivity returns.
     */
    public static final String KEY_DETECT_RESULT = "key_detect_result";
    private LoadingDialog loadingDialog;
    /**
     * A Handler built with no Looper binds to the thread that creates the activity, the main
     * thread. So handleMessage, its network callbacks and the runnable posted from identifyRole
     * all run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The QR code saved earlier in preferences is read here; an empty string is
                    // used when none is stored.
                    String qrLastCode = (String) SpManager.getInstance(LFLivenessDetectResultActivity.this).get(SpManager.SpKey.QR_lAST_CODE, "");
                    // The list order is fixed by identifyRole: 0 is the cropped front face, 1 the
                    // live image, 2 the ID card front and 3 the ID card back. They map to file1
                    // through file4 in that order.
                    List<File> files = (List<File>) msg.obj;
                    File frontFile = files.get(0);
                    File liveFile = files.get(1);
                    File idCardFrontFile = files.get(2);
                    File idCardBackFile = files.get(3);
                    Map<String, Object> params = new HashMap<>();
                    params.put("qrCode", qrLastCode);
                    // The name and ID number come from the card data read in getIntentData.
                    params.put("myName", idCardViewData.getStrName());
                    params.put("identificationNo", idCardViewData.getStrID());
                    params.put("file1", frontFile);
                    params.put("file2", liveFile);
                    params.put("file3", idCardFrontFile);
                    params.put("file4", idCardBackFile);
                    HttpUtil.getAsyncPostBodyHeadersForFile(LFLivenessDetectResultActivity.this, OkHttpConfig.BASE_URL + OkHttpConfig.FACE_RECOGNITION, params, FaceRecognitionBean.class, new NetCallBack<FaceRecognitionBean>() {
                        @Override
                        public void onSucceed(FaceRecognitionBean response) {
                            hideLoading();
                            // Any code other than SUCCESS opens the result screen marked fail. A
                            // transport failure only closes the spinner and opens no screen.
                            if (TextUtils.equals(OkHttpStatuCode.SUCCESS, response.code)) {
                                FaceRecognitionResultActivity.jumpToFaceRecognitionActivity(LFLivenessDetectResultActivity.this, "FACE_RECOGNITION_SUCCESS");
                            } else {
                                FaceRecognitionResultActivity.jumpToFaceRecognitionActivity(LFLivenessDetectResultActivity.this, "FACE_RECOGNITION_FAIL");
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            hideLoading();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    private IDCardViewData idCardViewData;
    private Bitmap imageBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_liveness_detect_result_main);
        getIntentData();
        initView();
        ActivityManager.getInstance().addActivity(this);
    }

    private void getIntentData() {
        // The intent is expected to carry a "BUNDLE" extra holding both the detection result and
        // the front ID card data; the bundle is dereferenced without a null check.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("BUNDLE");
            mReturnResult = (LFReturnResult) bundle.getSerializable(KEY_DETECT_RESULT);
            idCardViewData = (IDCardViewData) bundle.getSerializable("mFrontCardViewData");
        }
    }

    private void initView() {
        mIvResultCenter = findViewById(R.id.id_iv_result_center);
        mRlytSmall = findViewById(R.id.id_rlyt_small);
        mIvResultSmall = findViewById(R.id.id_iv_result_small);
        mTvResultCount = findViewById(R.id.id_tv_main_result_count);
        mTvRestartDetect = findViewById(R.id.id_tv_restart_detect);
        mIvBack = findViewById(R.id.id_iv_back);

        mTvRestartDetect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                identifyRole();
            }
        });
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBack();
            }
        });
        // The small thumbnail opens the full image view only after a result exists.
        mRlytSmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mReturnResult != null) {
                    toShowImageResult();
                }
            }
        });

        // refreshData runs last, after every view it writes to has been found.
        refreshData();
    }

    private void identifyRole() {
        // The spinner is shown on the UI thread before the worker starts. Each outcome path closes
        // it: the upload callbacks, or the failure runnable below.
        showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The cropped face and both ID card sides are read by the names they were stored
                // under earlier. The live image is saved here from imageBitmap, which refreshData
                // set.
                File frontFile = FileUtil.readImageFile("crop_front_bitmap");
                File idCardFrontFile = FileUtil.readImageFile(AppConstant.ID_CARD_FRONT_BITMAP);
                File idCardBackFile = FileUtil.readImageFile(AppConstant.ID_CARD_BACK_BITMAP);
                boolean isSaveImage = FileUtil.saveImage("live_bitmap", imageBitmap);
                // The files are posted only when all three stored images are found and the live
                // image is saved; otherwise the spinner closes with a tip.
                if (null != frontFile && null != idCardFrontFile && null != idCardBackFile && isSaveImage) {
                    // The live image is read back after saving so that the upload gets a File like
                    // the other three.
                    File liveFile = FileUtil.readImageFile("live_bitmap");
                    List<File> files = new ArrayList<>();
                    files.add(frontFile);
                    files.add(liveFile);
                    files.add(idCardFrontFile);
                    files.add(idCardBackFile);
                    // The what value 0 matches the only case the handler acts on. The list travels
                    // as msg.obj.
                    handler.obtainMessage(0, files).sendToTarget();
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            Toast.makeText(LFLivenessDetectResultActivity.this, R.string.save_card_image_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Shows the image count, e.g. "3p" for three images. Only the first image is decoded, shown in
     * both views and kept for upload. The protobuf data is saved in the app's private files folder
     * at liveness/proto_buf_file whenever a result exists.
     */
    private void refreshData() {
        if (mReturnResult != null) {
            LFLivenessSDK.LFLivenessImageResult[] imageResults = mReturnResult.getImageResults();
            if (imageResults != null) {
                int length = imageResults.length;
                String picCount = length + "p";
                mTvResultCount.setText(picCount);
                if (length > 0) {
                    LFLivenessSDK.LFLivenessImageResult imageResult = imageResults[0];
                    byte[] image = imageResult.image;
                    // decodeByteArray returns null for bytes it cannot decode, and then both views
                    // are set to that null bitmap.
                    imageBitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
                    mIvResultCenter.setImageBitmap(imageBitmap);
                    mIvResultSmall.setImageBitmap(imageBitmap);
                }
            }
            //将protoBuf结果byte数据保存为本地文件
            LivenessUtils.saveFile(LFProtoBufUtil.getProtoBuf(),
                    getFilesDir().getAbsolutePath() + File.separator + "liveness" + File.separator, "proto_buf_file");

        }

    }

    private void onClickBack() {
        finish();
    }

    private void restartDetect() {
        startLiveness();
    }

    private void toShowImageResult() {
        Intent intent = new Intent(this, LFLivenessDetectShowActivity.class);
        // The whole result is passed so the show screen can display all returned images.
        intent.putExtra("key_detect_image_result", mReturnResult);
        startActivity(intent);
    }


    /*========== 启动活体检测页面 start ==========*/
    private void startLiveness() {
        try {
            // The SDK reads the output type, the action sequence, spoken prompts and a "normal"
            // complexity from this bundle. The three boolean extras ask for image, video and
            // protobuf results.
            Bundle b = new Bundle();
            b.putString("outType", getOutputType());
            b.putString("com.welvarex.liveness.motionSequence", getActionSequence());
            b.putBoolean("soundNotice", true);
            b.putString("complexity", "normal");
            Intent intent = new Intent();
            intent.setClass(this, LivenessActivity.class);
            intent.putExtras(b);
            intent.putExtra("key_detect_image_result", true);
            intent.putExtra("key_detect_video_result", true);
            intent.putExtra("key_detect_proto_buf_result", true);
            startActivityForResult(intent, KEY_TO_DETECT_REQUEST_CODE);
        } catch (Exception e) {
            // A failed launch is only printed, so no detection starts and no result comes back.
            e.printStackTrace();
        }
    }

    /**
     * 获取选择的结果输出类型
     */
    private String getOutputType() {
        return LFSpLivenessUtils.getOutputType(this, "multiImg");
    }

    /**
     * 获取使用的动作序列
     */
    private String getActionSequence() {
        // A random order is used when that setting is on. Otherwise the stored sequence is used,
        // and if that is empty, the default order BLINK, MOUTH, NOD, YAW.
        String sequenceStr = "";
        if (LFSpLivenessUtils.getUseRandomSequence(this)) {
            sequenceStr = getRandomSequence();
        } else {
            sequenceStr = LFSpLivenessUtils.getActionSequence(this);
            if (TextUtils.isEmpty(sequenceStr)) {
                sequenceStr = LFCommonUtils.getActionSequence(getDefaultSequenceList());
            }
        }
        return sequenceStr;
    }

    /**
     * 生成随机动作序列
     */
    private String getRandomSequence() {
        Random random = new Random();
        List<String> sequenceList = new ArrayList<>();
        // This draws 0 to 3 repeatedly and skips repeats until all four actions are collected,
        // which gives a random order of the four. For example, draws 2, 2, 0, 3, 1 give NOD,
        // BLINK, YAW, MOUTH.
        while (true) {
            String sequenceName = getActionByPosition(random.nextInt(4));
            if (!sequenceList.contains(sequenceName)) {
                sequenceList.add(sequenceName);
                if (sequenceList.size() >= 4) {
                    return LFCommonUtils.getActionSequence(sequenceList);
                }
            }
        }
    }

    private List<String> getDefaultSequenceList() {
        List<String> actionList = new ArrayList<>();
        actionList.add("BLINK");
        actionList.add("MOUTH");
        actionList.add("NOD");
        actionList.add("YAW");
        return actionList;
    }

    private String getActionByPosition(int position) {
        String action = "";
        // Positions outside 0 to 3 give an empty string; the only caller passes nextInt(4).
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
            default:
                break;
        }
        return action;
    }

    /**
     * 接收检测结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult");
        // Results for any other request code are ignored.
        if (requestCode == KEY_TO_DETECT_REQUEST_CODE) {
            dealDetectResult(data, resultCode);
        }
    }

    private void dealDetectResult(Intent data, int resultCode) {
        // RESULT_OK replaces and redraws the result, and a cancel shows a toast. Any other result
        // code does nothing.
        switch (resultCode) {
            // 检测通过
            case RESULT_OK:
                detectSuccess(data);
                break;
            case RESULT_CANCELED:
                Toast.makeText(this, "检测取消", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    private void detectSuccess(Intent data) {
        // With no data, the previous mReturnResult stays and is simply redrawn.
        if (data != null) {
            mReturnResult = (LFReturnResult) data.getSerializableExtra(KEY_DETECT_RESULT);
        }
        refreshData();
    }
    /*========== 启动活体检测页面 end ==========*/

    public void showLoading() {
        // The dialog is created on first use and reused after that.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        // It is dismissed only while showing, so an extra call to hide does nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
