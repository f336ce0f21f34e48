package com.evtelin.signature.bean;

/**
 * Seal centre in container pixels and its 1-based page, all as strings.
 */
public class SealLocation {
    private String x;
    private String y;
    private String page;

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }
}
