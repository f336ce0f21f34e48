package com.evtelin.signature.util;

import java.util.List;

public class LFCommonUtils {

    /**
     * Liveness motion sequence for the extra "com.welvarex.liveness.motionSequence": the action
     * names in order, separated by one space, e.g. "BLINK MOUTH NOD YAW".
     */
    public static String getActionSequence(List<String> actions) {
        StringBuilder builder = new StringBuilder();
        for (String action : actions) {
            if (builder.length() > 0) {
                builder.append(" ");
            }
            builder.append(action);
        }
        return builder.toString();
    }
}
