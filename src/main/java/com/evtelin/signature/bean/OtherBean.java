/*
 * Groups an int named as a drawable reference with two strings, num and lab, all supplied together
 * by the only constructor and changeable later through setters.
 */
package com.evtelin.signature.bean;

/**
 * 其他的实体类
 */

public class OtherBean {
    private int resDrawable;
    private String num;
    private String lab;

    public int getResDrawable() {
        return resDrawable;
    }

    public void setResDrawable(int resDrawable) {
        this.resDrawable = resDrawable;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getLab() {
        return lab;
    }

    public void setLab(String lab) {
        this.lab = lab;
    }

    /**
     * No no-argument form exists, so every instance gets all three values at creation.
     */
    public OtherBean(int resDrawable, String num, String lab) {
        this.resDrawable = resDrawable;
        this.num = num;
        this.lab = lab;
    }
}
