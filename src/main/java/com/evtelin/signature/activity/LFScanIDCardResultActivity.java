/*
 * Shows the outcome of an ID card scan and passes it on. initView takes the front card data and
 * four image byte arrays out of the LFIntentTransportData singleton, removing each as it reads. It
 * prefers cropped images over camera aperture ones, cuts a face region from the front crop and
 * fills the result views. The confirm button saves the face, front and back images on a worker
 * thread. Back on the UI thread it either posts SCAN_ID_CARD with the name and number data or
 * shows a tip, and finishes in both cases.
 */
package com.evtelin.signature.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelin.signature.R;
import com.evtelin.signature.bean.MessageEvent;
import com.evtelin.signature.constant.AppConstant;
import com.evtelin.signature.help.IDCardViewData;
import com.evtelin.signature.util.FileUtil;
import com.evtelin.signature.util.ShowTipUtil;
import com.evtelin.signature.view.LFFrontQuickCardResultView;
import com.welvarex.ocr.idcard.IDCard;
import com.welvarex.utils.LFIntentTransportData;

import org.greenrobot.eventbus.EventBus;

/**
 * 身份证扫描结果。确定后保存头像、正面、反面图片（LFLivenessDetectResultActivity 上传用），
 * 发送 SCAN_ID_CARD 给 PostRecognitionFaceActivity 并关闭。
 */
public class LFScanIDCardResultActivity extends BaseActivity {
    /**
     * Stays null when no front IDCard was passed, which also hides the confirm button.
     */
    private IDCardViewData mFrontCardViewData;
    private Bitmap mFaceBitmap;
    private Bitmap mFrontBitmap;
    private Bitmap mBackBitmap;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_id_card_result;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("key_card_result_title"));
        IDCard frontCard = (IDCard) take("key_card_front_data");
        // The back card data is not used here; taking it only clears it from the shared store.
        take("key_card_back_data");
        Bitmap frontCrop = decode("key_crop_front_image");
        Bitmap frontAperture = decode("key_camera_aperture_front_image");
        Bitmap backCrop = decode("key_crop_back_image");
        Bitmap backAperture = decode("key_camera_aperture_back_image");
        // Each side falls back to its aperture image when there is no crop, so both can be null if
        // neither image was passed.
        mFrontBitmap = frontCrop != null ? frontCrop : frontAperture;
        mBackBitmap = backCrop != null ? backCrop : backAperture;
        // Without a front crop, the face image is the whole front aperture image.
        mFaceBitmap = frontAperture;
        if (frontCrop != null) {
            // 头像区域，与 LFFrontQuickCardResultView 的裁剪相同
            int w = frontCrop.getWidth();
            int h = frontCrop.getHeight();
            // Integer division runs before multiplying. For an 800x500 crop the face box starts at
            // x=500, y=71 and is 266 wide and 300 high, so it ends at 766 and 371, inside the
            // bitmap.
            mFaceBitmap = Bitmap.createBitmap(frontCrop, w / 8 * 5, h / 7, w / 3, h / 5 * 3);
        }
        if (frontCard != null) {
            mFrontCardViewData = new IDCardViewData(frontCard.getName(), frontCard.getNumber(), frontCard.getNameRect(), frontCard.getNumberRect());
        }
        ((LFFrontQuickCardResultView) findViewById(R.id.front_card_result)).refreshData(mFrontCardViewData, true, frontAperture, frontCrop);
        ((ImageView) findViewById(R.id.iv_back_card)).setImageBitmap(mBackBitmap);

        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button btSure = (Button) findViewById(R.id.bt_sure);
        // 没有姓名或证件号（PostRecognitionFaceActivity 至少要 14 位）时只能返回重扫
        if (mFrontCardViewData == null || mFrontCardViewData.getStrName() == null
                || mFrontCardViewData.getStrID() == null || mFrontCardViewData.getStrID().length() < 14) {
            btSure.setVisibility(View.GONE);
        }
        btSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button stops a second tap from starting another save thread.
                v.setEnabled(false);
                saveAndPost();
            }
        });
    }

    private void saveAndPost() {
        showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The non-short-circuit & runs all three saves even if one fails, and saved is
                // true only when every save returned true.
                final boolean saved = FileUtil.saveImage(AppConstant.ID_CARD_CROP_FRONT_BITMAP, mFaceBitmap)
                        & FileUtil.saveImage(AppConstant.ID_CARD_FRONT_BITMAP, mFrontBitmap)
                        & FileUtil.saveImage(AppConstant.ID_CARD_BACK_BITMAP, mBackBitmap);
                // Hiding the loader, the tip, the post and finish all run on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (saved) {
                            MessageEvent messageEvent = new MessageEvent(AppConstant.SCAN_ID_CARD);
                            messageEvent.setmIDCardViewData(mFrontCardViewData);
                            EventBus.getDefault().post(messageEvent);
                        } else {
                            ShowTipUtil.showTip(LFScanIDCardResultActivity.this, getString(R.string.save_card_image_fail), ShowTipUtil.SHORT_TIME);
                        }
                        // The screen closes after a failed save as well, leaving only the tip.
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * IDCardBothActivity 交来的数据只读一次
     */
    private Object take(String key) {
        Object data = LFIntentTransportData.getInstance().getData(key);
        LFIntentTransportData.getInstance().removeData(key);
        return data;
    }

    private Bitmap decode(String key) {
        // A missing entry gives a null bitmap rather than a decode call.
        byte[] bytes = (byte[]) take(key);
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
