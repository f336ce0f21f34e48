/*
 * Holds the reply to the user-info request: a status code and the user's name, phone number and
 * certification status.
 */
package com.evtelin.signature.bean;

/**
 * 用户信息返回
 */
public class UserInfoBean {
    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String tel;
        /**
         * Unlike the String fields, this is a primitive int, so it reads 0 when the reply leaves
         * it out, never null.
         */
        private int certificationStatus;

        public String getName() {
            return name;
        }

        public String getTel() {
            return tel;
        }

        public int getCertificationStatus() {
            return certificationStatus;
        }
    }
}
