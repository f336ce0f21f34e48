/*
 * Shows every image from a liveness detection result: initView reads the LFReturnResult extra,
 * decodes each entry that has image bytes and appends it to ll_images as a full-width ImageView,
 * and the back arrow just finishes.
 */
package com.evtelin.signature.activity;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtelin.signature.R;
import com.welvarex.liveness.LFLivenessSDK;
import com.welvarex.liveness.util.LFReturnResult;

/**
 * 活体检测的全部图片，由 LFLivenessDetectResultActivity 以 key_detect_image_result 传入
 */
public class LFLivenessDetectShowActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_liveness_detect_show;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout llImages = (LinearLayout) findViewById(R.id.ll_images);
        LFReturnResult result = (LFReturnResult) getIntent().getSerializableExtra("key_detect_image_result");
        // With no result or no image list, the screen shows nothing but the back arrow.
        if (result == null || result.getImageResults() == null) {
            return;
        }
        for (LFLivenessSDK.LFLivenessImageResult imageResult : result.getImageResults()) {
            // Null entries and entries without bytes are skipped, so there can be fewer views than
            // results.
            if (imageResult == null || imageResult.image == null) {
                continue;
            }
            ImageView imageView = new ImageView(this);
            imageView.setAdjustViewBounds(true);
            // These padding values are raw pixels, not dp.
            imageView.setPadding(0, 8, 0, 8);
            // decodeByteArray returns null for bytes it cannot decode; the view is still added,
            // just without a bitmap.
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(imageResult.image, 0, imageResult.image.length));
            llImages.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}
