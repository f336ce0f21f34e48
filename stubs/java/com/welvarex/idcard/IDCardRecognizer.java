// Stand-in for the vendor SDK's ID-card recogniser: only the side to scan.
package com.welvarex.idcard;

public class IDCardRecognizer {
    public enum Mode {
        FRONT, BACK
    }
}
