package com.evtelin.signature.bean;

import java.util.List;

/**
 * pdf 转图片返回: one image url per page.
 */
public class PdfImageBean {
    private String code;
    private List<String> data;

    public String getCode() {
        return code;
    }

    public List<String> getData() {
        return data;
    }
}
