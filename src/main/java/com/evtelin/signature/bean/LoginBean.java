/*
 * Holds the login response: a code plus data with the token and the account details of the
 * signed-in user.
 */
package com.evtelin.signature.bean;

/**
 * 登录返回。code is also read as a field, so it stays public.
 */
public class LoginBean {
    /**
     * Readable both directly and through getCode, and both give the same value.
     */
    public String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Only stored and returned here.
         */
        private String token;
        private String userAccount;
        private String tel;
        private String mail;
        private String userId;
        private String name;
        /**
         * The only numeric field in the data block; its values are not interpreted here.
         */
        private int type;
        private String legalPersonName;

        public String getToken() {
            return token;
        }

        public String getUserAccount() {
            return userAccount;
        }

        public String getTel() {
            return tel;
        }

        public String getMail() {
            return mail;
        }

        public String getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public String getLegalPersonName() {
            return legalPersonName;
        }
    }
}
