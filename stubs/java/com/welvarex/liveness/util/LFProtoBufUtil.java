// Stand-in for the vendor SDK's holder of the last detection's serialized result.
package com.welvarex.liveness.util;

public class LFProtoBufUtil {
    private static byte[] protoBuf;

    public static byte[] getProtoBuf() {
        return protoBuf;
    }

    public static void setProtoBuf(byte[] data) {
        protoBuf = data;
    }
}
