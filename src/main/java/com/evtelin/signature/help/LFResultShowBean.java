/*
 * Holds a thumbnail bitmap and a play bitmap with plain getters and setters; nothing here creates
 * or recycles them.
 */
package com.evtelin.signature.help;

import android.graphics.Bitmap;

public class LFResultShowBean {

    private Bitmap thumBitmap;
    private Bitmap playBitmap;

    public Bitmap getThumBitmap() {
        return thumBitmap;
    }

    public void setThumBitmap(Bitmap thumBitmap) {
        this.thumBitmap = thumBitmap;
    }

    public Bitmap getPlayBitmap() {
        return playBitmap;
    }

    public void setPlayBitmap(Bitmap playBitmap) {
        this.playBitmap = playBitmap;
    }
}
