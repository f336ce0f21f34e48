/*
 * Carries a message type string plus optional ID card, file, view-data and seal details between
 * parts of the app. The type is fixed by the only constructor, while every other field starts null
 * and is filled through its setter, so readers must expect null for anything not set. The
 * sealInfoBean field is public as well as wrapped by accessors, so both paths read and write the
 * same value.
 */
package com.evtelin.signature.bean;

import android.net.Uri;

import com.evtelin.signature.help.IDCardViewData;

public class MessageEvent {
    /**
     * Has no setter, so the type given to the constructor stays for the object's whole life.
     */
    private String messageType;
    private String idCardNum;
    private String idCardName;
    private Uri filePath;
    private IDCardViewData mIDCardViewData;

    /**
     * Public, unlike its neighbours, so code can bypass getSealInfoBean and setSealInfoBean;
     * either way the same reference is shared, not copied.
     */
    public SealInfoBean sealInfoBean;
    private SealBean sealBean;

    public IDCardViewData getmIDCardViewData() {
        return mIDCardViewData;
    }

    public void setmIDCardViewData(IDCardViewData mIDCardViewData) {
        this.mIDCardViewData = mIDCardViewData;
    }

    /**
     * The only constructor, so no instance exists without a type; a null argument is stored as is.
     */
    public MessageEvent(String messageType) {
        this.messageType = messageType;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getIdCardName() {
        return idCardName;
    }

    public void setIdCardName(String idCardName) {
        this.idCardName = idCardName;
    }

    public String getIdCardNum() {
        return idCardNum;
    }

    public void setIdCardNum(String idCardNum) {
        this.idCardNum = idCardNum;
    }

    public SealInfoBean getSealInfoBean() {
        return sealInfoBean;
    }

    public void setSealInfoBean(SealInfoBean sealInfoBean) {
        this.sealInfoBean = sealInfoBean;
    }

    public SealBean getSealBean() {
        return sealBean;
    }

    public void setSealBean(SealBean sealBean) {
        this.sealBean = sealBean;
    }

    public Uri getFilePath() {
        return filePath;
    }

    public void setFilePath(Uri filePath) {
        this.filePath = filePath;
    }
}
