// Stand-in for lib_zxing's CaptureFragment: inflates the scan layout id from its arguments (no view ids
// needed); the camera is a device, so pictures are handed to analyze(Bitmap), decoded as QR with zxing
// core, and the text goes to the AnalyzeCallback. After one success further pictures are ignored until
// the fragment resumes again.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;

public class CaptureFragment extends Fragment {
    private CodeUtils.AnalyzeCallback callback;
    private boolean done;

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        callback = analyzeCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getArguments().getInt(CodeUtils.LAYOUT_ID), container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        done = false;
    }

    /** Decodes one picture on the calling (main) thread; an unreadable one reports onAnalyzeFailed. */
    public void analyze(Bitmap bitmap) {
        if (done || callback == null) return;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        String text;
        try {
            text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (Exception e) {
            callback.onAnalyzeFailed();
            return;
        }
        done = true;
        callback.onAnalyzeSuccess(bitmap, text);
    }
}
