// Stand-in for the vendor SDK's liveness file helper: saves bytes as dir + fileName (false for null data).
package com.welvarex.liveness.util;

import com.welvarex.utils.LFSDCardUtils;

import java.io.File;

public class LivenessUtils {
    public static boolean saveFile(byte[] data, String dirPath, String fileName) {
        return LFSDCardUtils.write(new File(dirPath, fileName), data);
    }
}
