package com.evtelin.signature.bean;

/**
 * 印章上传返回: data is the stored file url.
 */
public class PostSealBean {
    private String code;
    private String data;

    public String getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
