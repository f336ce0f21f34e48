/*
 * Holds four strings, signBaseId, signatureId, sealId and currentPage, each with a plain getter
 * and setter that store values without checks. MessageEvent carries one of these in its
 * sealInfoBean field.
 */
package com.evtelin.signature.bean;

public class SealInfoBean {
    private String signBaseId;
    private String signatureId;
    private String sealId;
    /**
     * Stored as a String rather than a number, so no parsing or range check happens here.
     */
    private String currentPage;

    public String getSignBaseId() {
        return signBaseId;
    }

    public void setSignBaseId(String signBaseId) {
        this.signBaseId = signBaseId;
    }

    public String getSignatureId() {
        return signatureId;
    }

    public void setSignatureId(String signatureId) {
        this.signatureId = signatureId;
    }

    public String getSealId() {
        return sealId;
    }

    public void setSealId(String sealId) {
        this.sealId = sealId;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }
}
