/*
 * Same public fields as CheckImageValidCodeBean, except that data here is a String, not a boolean.
 */
package com.evtelin.signature.bean;

public class VerificationCodeBean {
    public String code;
    public String data;
    public String message;
    public boolean success;
    public String timestamp;
}
