/*
 * Scans both sides of an ID card in one session on top of the IDCardActivity scanner; the isFront
 * flag makes the first detected card the front and the next one the back. After the front, the
 * card is kept in mFrontIDCard, any requested images go into the shared LFIntentTransportData
 * store as JPEG bytes, and recognition switches to back mode before scanning resumes. After the
 * back, both cards and any requested images are stored and the device vibrates.
 * dealScanIDCardBothResult then moves every value under the result screen's keys, opens
 * LFScanIDCardResultActivity and finishes this screen.
 */
package com.evtelin.signature.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;

import com.welvarex.idcard.IDCardActivity;
import com.welvarex.idcard.IDCardRecognizer;
import com.welvarex.ocr.card.Card;
import com.welvarex.ocr.idcard.IDCard;
import com.welvarex.utils.LFIntentTransportData;
import com.evtelin.signature.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class IDCardBothActivity extends IDCardActivity {
    /**
     * Store keys for the two recognized cards; dealScanIDCardBothResult reads and removes them.
     */
    public static final String KEY_FRONT_CARD_DATA = "key_front_card_data";
    public static final String KEY_BACK_CARD_DATA = "key_back_card_data";

    /**
     * Each image key is used twice: as a boolean extra of the launching intent that asks for that
     * image, and as the store key under which its JPEG bytes are kept.
     */
    public static final String KEY_BACK_CAMERA_APERTURE_BITMAP = "key_back_camera_aperture_bitmap";
    public static final String KEY_FRONT_CAMERA_APERTURE_BITMAP = "key_front_camera_aperture_bitmap";
    public static final String KEY_FRONT_CROP_BITMAP = "key_front_crop_bitmap";
    public static final String KEY_BACK_CROP_BITMAP = "key_back_crop_bitmap";


    private Intent mIntent = null;
    private static final String TAG = IDCardActivity.class
            .getSimpleName();
    private Card mFrontIDCard;
    /**
     * True until the first card is accepted; the next detection is then treated as the back side.
     */
    boolean isFront = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCardDetected(Card card, Bitmap cameraAperture, final Bitmap crop) {
        if (mIntent == null) {
            mIntent = new Intent();
        }
        IDCard idCard = null;
        // Detections that are not IDCard instances are ignored, and isFront stays unchanged.
        if (card instanceof IDCard) {
            idCard = (IDCard) card;
        }

        if (idCard != null) {
            if (isFront) {
                // Flipped first, so any later detection goes to the back-side branch.
                isFront = false;
                onTextUpdate("扫描成功", getResources().getColor(R.color.green));
                // The prompt for the back side is shown on the Timer's thread one second later,
                // after "扫描成功" has been visible; the Timer then ends its thread.
                final Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        onTextUpdate("请将身份证反面放入扫描框内", Color.WHITE);
                        timer.cancel();
                    }
                };
                timer.schedule(timerTask, 1000);
                if (getIntent() != null && getIntent().getBooleanExtra(IDCardBothActivity.KEY_FRONT_CAMERA_APERTURE_BITMAP, false)) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The front aperture image is stored at camera size as JPEG at quality 80;
                    // unlike crop, cameraAperture must be non-null here.
                    cameraAperture.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                    LFIntentTransportData.getInstance().putData(IDCardBothActivity.KEY_FRONT_CAMERA_APERTURE_BITMAP, baos.toByteArray());
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (getIntent() != null && getIntent().getBooleanExtra(IDCardBothActivity.KEY_FRONT_CROP_BITMAP, false) && crop != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    crop.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                    LFIntentTransportData.getInstance().putData(IDCardBothActivity.KEY_FRONT_CROP_BITMAP, baos.toByteArray());
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Keeps the front card until the back is read, then switches the recognizer to the
                // back side and restarts scanning.
                mFrontIDCard = idCard;
                setRecognizeMode(IDCardRecognizer.Mode.BACK);
                resumeScanning();
            } else if (!isFront) {
                if (getIntent() != null && getIntent().getBooleanExtra(IDCardBothActivity.KEY_BACK_CAMERA_APERTURE_BITMAP, false)) {
                    ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
                    // Only the back aperture is scaled, to exactly 1280 × 800 through resizeImage,
                    // before it is compressed.
                    Bitmap resizedAperture = resizeImage(cameraAperture, 1280, 800);
                    resizedAperture.compress(Bitmap.CompressFormat.JPEG, 80, baos2);
                    LFIntentTransportData.getInstance().putData(IDCardBothActivity.KEY_BACK_CAMERA_APERTURE_BITMAP, baos2.toByteArray());
                    try {
                        baos2.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (getIntent() != null && getIntent().getBooleanExtra(IDCardBothActivity.KEY_BACK_CROP_BITMAP, false) && crop != null) {
                    ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
                    crop.compress(Bitmap.CompressFormat.JPEG, 80, baos2);
                    LFIntentTransportData.getInstance().putData(IDCardBothActivity.KEY_BACK_CROP_BITMAP, baos2.toByteArray());
                    try {
                        baos2.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The front card, held in mFrontIDCard since the first pass, is stored together
                // with the back card just before the result screen is built.
                LFIntentTransportData.getInstance().putData(IDCardBothActivity.KEY_FRONT_CARD_DATA, mFrontIDCard);
                LFIntentTransportData.getInstance().putData(IDCardBothActivity.KEY_BACK_CARD_DATA, card);
                playVibrator();
                dealScanIDCardBothResult();
            }
        }
    }

    private void dealScanIDCardBothResult() {
        // Each value is taken out of the store and removed from it; getToCardResultIntent then
        // puts it back under the result screen's key names.
        IDCard frontCard = (IDCard) getReturnResult(IDCardBothActivity.KEY_FRONT_CARD_DATA);
        IDCard backcard = (IDCard) getReturnResult(IDCardBothActivity.KEY_BACK_CARD_DATA);
        Intent toResultIntent = getToCardResultIntent(frontCard, backcard, "扫描结果", 3, (byte[]) getReturnResult(IDCardBothActivity.KEY_FRONT_CROP_BITMAP), (byte[]) getReturnResult(IDCardBothActivity.KEY_BACK_CROP_BITMAP), (byte[]) getReturnResult(IDCardBothActivity.KEY_FRONT_CAMERA_APERTURE_BITMAP), (byte[]) getReturnResult(IDCardBothActivity.KEY_BACK_CAMERA_APERTURE_BITMAP));
        startActivity(toResultIntent);
        // Finishing takes the scanner off the back stack, so leaving the results does not return
        // to it.
        finish();
    }

    private Object getReturnResult(String key) {
        Object result = LFIntentTransportData.getInstance().getData(key);
        // Removing right after reading leaves no entry from this scan under the scanner's keys
        // once it has been moved.
        LFIntentTransportData.getInstance().removeData(key);
        return result;
    }

    private Intent getToCardResultIntent(IDCard frontcard, IDCard backcard, String title, int type, byte[] frontcropbitmap, byte[] backcropbitmap, byte[] frontAperturebitmap, byte[] backAperturebitmap) {
        // Only the title and type travel in the intent; the cards and image bytes are handed over
        // through LFIntentTransportData.
        Intent intent = new Intent(this, LFScanIDCardResultActivity.class);
        intent.putExtra("key_card_result_title", title);
        intent.putExtra("key_card_result_type", type);
        LFIntentTransportData.getInstance().putData("key_crop_front_image", frontcropbitmap);
        LFIntentTransportData.getInstance().putData("key_crop_back_image", backcropbitmap);
        LFIntentTransportData.getInstance().putData("key_camera_aperture_front_image", frontAperturebitmap);
        LFIntentTransportData.getInstance().putData("key_camera_aperture_back_image", backAperturebitmap);
        LFIntentTransportData.getInstance().putData("key_card_front_data", frontcard);
        LFIntentTransportData.getInstance().putData("key_card_back_data", backcard);
        return intent;
    }

    /**
     * 使用指定的宽度和高度缩放图片
     */
    public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Width and height are scaled separately, so the aspect ratio is not kept: a 1920 × 1080
        // image gives scaleW 0.667 and scaleH 0.741 and comes out 1280 × 800.
        float scaleW = ((float) width) / w;
        float scaleH = ((float) height) / h;
        matrix.postScale(scaleW, scaleH);
        // The last argument turns on filtering for smoother scaling.
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }
}
