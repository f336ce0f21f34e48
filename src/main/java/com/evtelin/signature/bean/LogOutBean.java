/*
 * Declares a class with no fields, constructors or methods of its own.
 */
package com.evtelin.signature.bean;

public class LogOutBean {
}
