/*
 * Holds the reply to the request for the user's sign locations: a status code and a data part
 * listing the signers, each with only an id. There are getters but no setters.
 */
package com.evtelin.signature.bean;

import java.util.List;

/**
 * 我的签署位置返回
 */
public class SignLocationBean {
    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Null until it is filled, since object fields default to null, so code that loops over it
         * must check for null first.
         */
        private List<SignerListBean> signerList;

        public List<SignerListBean> getSignerList() {
            return signerList;
        }

        public static class SignerListBean {
            private String id;

            public String getId() {
                return id;
            }
        }
    }
}
