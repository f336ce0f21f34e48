/*
 * Holds the contact list response: a code, a total count and a list of contacts, each with a
 * phone-or-mail value, a name and a certification value.
 */
package com.evtelin.signature.bean;

import java.util.List;

/**
 * 联系人列表返回。total sits beside data, not inside it.
 */
public class ContactPersonListBean {
    private String code;
    private int total;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public int getTotal() {
        return total;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String telOrMail;
        private String linkUserName;
        /**
         * An int whose values this class does not interpret.
         */
        private int certification;

        public String getTelOrMail() {
            return telOrMail;
        }

        public String getLinkUserName() {
            return linkUserName;
        }

        public int getCertification() {
            return certification;
        }
    }
}
