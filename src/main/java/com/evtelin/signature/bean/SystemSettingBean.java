/*
 * Holds the reply to the system-settings request: a status code and one settings record with an id
 * and six on/off switches. Every value is a String and there are no setters.
 */
package com.evtelin.signature.bean;

/**
 * 系统设置返回。Each switch is "1" (on) or "0" (off).
 */
public class SystemSettingBean {
    /**
     * The code is text, so it must be compared with string constants such as
     * OkHttpStatuCode.SUCCESS ("200") and not parsed as a number.
     */
    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        /**
         * Read each switch with "1".equals(value), because a switch absent from the reply stays
         * null.
         */
        private String isSms;
        private String isEmail;
        private String isSignSms;
        private String isSignPwd;
        private String isExpireSms;
        private String isEndSms;

        public String getId() {
            return id;
        }

        public String getIsSms() {
            return isSms;
        }

        public String getIsEmail() {
            return isEmail;
        }

        public String getIsSignSms() {
            return isSignSms;
        }

        public String getIsSignPwd() {
            return isSignPwd;
        }

        public String getIsExpireSms() {
            return isExpireSms;
        }

        public String getIsEndSms() {
            return isEndSms;
        }
    }
}
