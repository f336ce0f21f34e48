// Stand-in for the vendor SDK's ID-card OCR licence holder. A licence is signed by the vendor and this
// stand-in cannot verify one, so no licence file (missing or present) is ever valid.
package com.welvarex.ocr.idcard;

import android.content.Context;

public class LFIDCardScan {
    private static final LFIDCardScan INSTANCE = new LFIDCardScan();
    private String licPath;

    public static LFIDCardScan getInstance() {
        return INSTANCE;
    }

    public void initLicensePath(Context context, String licSdPath, String licAssetName) {
        licPath = licSdPath;
    }

    public String getLicSDCardPath() {
        return licPath;
    }

    public boolean checkLicenseValid(Context context) {
        return false;
    }

    /** Days left on a valid licence: none without one. */
    public int getRemainingDays(Context context) {
        return 0;
    }
}
