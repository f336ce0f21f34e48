// Stand-in for the vendor SDK's liveness licence holder and image result. A licence is signed by the
// vendor and this stand-in cannot verify one, so no licence file (missing or present) is ever valid.
package com.welvarex.liveness;

import android.content.Context;

import java.io.Serializable;

public class LFLivenessSDK {
    private static final LFLivenessSDK INSTANCE = new LFLivenessSDK();
    private String licPath;

    public static LFLivenessSDK getInstance(Context context) {
        return INSTANCE;
    }

    public void initLicPath(String licSdPath, String licAssetName) {
        licPath = licSdPath;
    }

    public String getLicSDCardPath() {
        return licPath;
    }

    public boolean checkLicenseValid() {
        return false;
    }

    /** Days left on a valid licence: none without one. */
    public int getRemainingDays() {
        return 0;
    }

    /** One captured face image, encoded (JPEG/PNG bytes). */
    public static class LFLivenessImageResult implements Serializable {
        public byte[] image;
    }
}
