/*
 * Holds a code string and a message string in public fields, with no logic.
 */
package com.evtelin.signature.bean;

public class FaceRecognitionBean {
    public String code;
    public String message;
}
