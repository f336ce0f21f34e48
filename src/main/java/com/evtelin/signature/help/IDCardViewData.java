package com.evtelin.signature.help;

import android.graphics.Rect;

import java.io.Serializable;

/**
 * 身份证正面识别结果。Rect is not Serializable, so the two rects are transient and arrive as null
 * after the object has crossed a Bundle.
 */
public class IDCardViewData implements Serializable {
    private String strName;
    private String strID;
    private transient Rect imgName;
    private transient Rect imgID;

    public IDCardViewData(String strName, String strID, Rect imgName, Rect imgID) {
        this.strName = strName;
        this.strID = strID;
        this.imgName = imgName;
        this.imgID = imgID;
    }

    public String getStrName() {
        return strName;
    }

    public String getStrID() {
        return strID;
    }

    public Rect getImgName() {
        return imgName;
    }

    public Rect getImgID() {
        return imgID;
    }
}
