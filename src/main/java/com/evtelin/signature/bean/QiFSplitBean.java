/*
 * Pairs a Bitmap with a double centerY value in public fields.
 */
package com.evtelin.signature.bean;

import android.graphics.Bitmap;

public class QiFSplitBean {
    public Bitmap bitmap;
    public double centerY;
}
