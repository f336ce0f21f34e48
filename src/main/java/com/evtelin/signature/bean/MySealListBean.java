/*
 * Holds a seal list response: a code and a list of seals, each with an id, a file path, a status
 * and a name.
 */
package com.evtelin.signature.bean;

import java.util.List;

/**
 * 印章列表返回 (mine, or granted to me)
 */
public class MySealListBean {
    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * id has no setter, while path, status and sealName can be changed after loading, so a
         * caller can update a seal in place.
         */
        private String id;
        private String path;
        private int status;
        private String sealName;

        public String getId() {
            return id;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getSealName() {
            return sealName;
        }

        public void setSealName(String sealName) {
            this.sealName = sealName;
        }
    }
}
