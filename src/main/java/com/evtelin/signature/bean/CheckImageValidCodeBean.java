/*
 * Carries code, boolean data, message, success flag and timestamp string as public fields.
 */
package com.evtelin.signature.bean;

public class CheckImageValidCodeBean {
    public String code;
    public boolean data;
    public String message;
    public boolean success;
    public String timestamp;
}
