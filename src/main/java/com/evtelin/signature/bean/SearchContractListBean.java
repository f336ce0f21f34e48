package com.evtelin.signature.bean;

/**
 * 搜索合同返回。Only code and message are read.
 */
public class SearchContractListBean {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
