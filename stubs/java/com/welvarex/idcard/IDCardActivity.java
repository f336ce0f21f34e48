// Stand-in for the vendor SDK's ID-card scan screen. Without a valid OCR licence (there is none) it
// refuses: a toast, result RESULT_LICENSE_INVALID, finish. Otherwise the camera and recognition are a
// device: feedScan(...) hands over a recognised card and its images, as the real scanner would.
package com.welvarex.idcard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.welvarex.ocr.card.Card;
import com.welvarex.ocr.idcard.LFIDCardScan;

public class IDCardActivity extends Activity {
    /** Result code when the SDK cannot start (no valid licence). */
    public static final int RESULT_LICENSE_INVALID = 5;

    private TextView tip;
    private boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!LFIDCardScan.getInstance().checkLicenseValid(this)) {
            Toast.makeText(this, "授权文件无效或缺失，无法扫描身份证", Toast.LENGTH_LONG).show();
            setResult(RESULT_LICENSE_INVALID);
            finish();
            return;
        }
        tip = new TextView(this);
        tip.setGravity(Gravity.CENTER);
        tip.setBackgroundColor(Color.BLACK);
        tip.setTextColor(Color.WHITE);
        tip.setText(getIntent().getStringExtra("com.welvarex.card.scanTips"));
        setContentView(tip);
    }

    /** The device: a card recognised in the current mode, with the camera frame and the card crop. */
    public void feedScan(Card card, Bitmap cameraAperture, Bitmap crop) {
        if (paused || isFinishing()) return;
        paused = true;
        onCardDetected(card, cameraAperture, crop);
    }

    public void onCardDetected(Card card, Bitmap cameraAperture, Bitmap crop) {
    }

    public void onTextUpdate(final String text, final int color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tip.setText(text);
                tip.setTextColor(color);
            }
        });
    }

    public void setRecognizeMode(IDCardRecognizer.Mode mode) {
        // nothing to switch: the device hands over whichever side it is given
    }

    public void resumeScanning() {
        paused = false;
    }

    public void playVibrator() {
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (v != null) v.vibrate(200);
    }
}
