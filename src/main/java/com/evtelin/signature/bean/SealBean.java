package com.evtelin.signature.bean;

/**
 * The seal picked for signing: id, image url and the page tag it is meant for.
 */
public class SealBean {
    private String id;
    private String ur;
    private String tag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUr() {
        return ur;
    }

    public void setUr(String ur) {
        this.ur = ur;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
