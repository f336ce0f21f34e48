/*
 * Holds the basic user information response: a code and a data block with phone, mail, sign
 * password, name and identification number, all as strings.
 */
package com.evtelin.signature.bean;

/**
 * 基本信息返回
 */
public class InformationBean {
    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String tel;
        private String mail;
        private String signPassword;
        private String name;
        /**
         * Kept as a String, so leading zeros and letters are preserved.
         */
        private String identificationNo;

        public String getTel() {
            return tel;
        }

        public String getMail() {
            return mail;
        }

        public String getSignPassword() {
            return signPassword;
        }

        public String getName() {
            return name;
        }

        public String getIdentificationNo() {
            return identificationNo;
        }
    }
}
