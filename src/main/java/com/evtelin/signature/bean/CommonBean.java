/*
 * Holds a single public code string field and nothing else.
 */
package com.evtelin.signature.bean;

public class CommonBean {
    public String code;
}
