// Stand-in for the vendor SDK's face-liveness screen. Without a valid liveness licence (there is none)
// it refuses: result RESULT_LICENSE_INVALID (the "SDK init failed" code the callers' dealDetectResult
// knows), finish. Otherwise the camera and detection are a device: feedImages(...) hands over the
// captured face images, returned as "key_detect_result" (LFReturnResult) with RESULT_OK.
package com.welvarex.liveness.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.welvarex.liveness.LFLivenessSDK;
import com.welvarex.liveness.util.LFProtoBufUtil;
import com.welvarex.liveness.util.LFReturnResult;

import java.nio.charset.StandardCharsets;

public class LivenessActivity extends Activity {
    /** Result code when the SDK cannot start (no valid licence). */
    public static final int RESULT_LICENSE_INVALID = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!LFLivenessSDK.getInstance(this).checkLicenseValid()) {
            setResult(RESULT_LICENSE_INVALID);
            finish();
            return;
        }
        TextView tip = new TextView(this);
        tip.setGravity(Gravity.CENTER);
        tip.setBackgroundColor(Color.BLACK);
        tip.setTextColor(Color.WHITE);
        tip.setText(getIntent().getStringExtra("com.welvarex.liveness.motionSequence"));
        setContentView(tip);
    }

    /** The device: the encoded face images captured while the motions were done. */
    public void feedImages(byte[]... images) {
        if (isFinishing()) return;
        LFLivenessSDK.LFLivenessImageResult[] results = new LFLivenessSDK.LFLivenessImageResult[images.length];
        for (int i = 0; i < images.length; i++) {
            results[i] = new LFLivenessSDK.LFLivenessImageResult();
            results[i].image = images[i];
        }
        LFReturnResult result = new LFReturnResult();
        result.setImageResults(results);
        // the "proto buf" record of this run: the motion sequence that was asked for
        LFProtoBufUtil.setProtoBuf(String.valueOf(getIntent().getStringExtra("com.welvarex.liveness.motionSequence"))
                .getBytes(StandardCharsets.UTF_8));
        setResult(RESULT_OK, new Intent().putExtra("key_detect_result", result));
        finish();
    }
}
