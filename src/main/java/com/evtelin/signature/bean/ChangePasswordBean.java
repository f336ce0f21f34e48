/*
 * Holds a code string and a message string in public fields, with no logic.
 */
package com.evtelin.signature.bean;

public class ChangePasswordBean {
    public String code;
    public String message;
}
