package com.evtelin.signature.bean;

/**
 * 印章预览/生成返回: data is a Base64 image for a preview.
 */
public class SealPreViewBean {
    private String code;
    private String data;

    public String getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
