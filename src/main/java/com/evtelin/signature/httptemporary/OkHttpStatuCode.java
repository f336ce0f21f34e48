/*
 * Lists the business status codes as strings, matching the String code fields of the reply beans.
 * "200" means success.
 */
package com.evtelin.signature.httptemporary;

/**
 * 服务器返回的业务状态码
 */
public class OkHttpStatuCode {
    public static final String SUCCESS = "200";
    public static final String TOKEN_OVERDUE = "401";
    public static final String USER_INVALID = "402";
    public static final String PASSWORD_OVER_THREE_TIME = "403";
}
