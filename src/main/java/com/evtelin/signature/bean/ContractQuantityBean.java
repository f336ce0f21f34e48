/*
 * Holds the contract count response: a code, a message, and data with an image list and one count
 * per category.
 */
package com.evtelin.signature.bean;

import java.util.List;

/**
 * 合同数量返回。The counts are strings, shown with setText and compared with "0".
 */
public class ContractQuantityBean {
    private String code;
    private String message;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Plain strings; nothing in this class checks their format.
         */
        private List<String> imageList;
        /**
         * Each count is kept as text, so any arithmetic needs parsing first.
         */
        private String myself;
        private String other;
        private String finish;
        private String draft;
        private String refuse;
        private String expiry;
        private String revoke;

        public List<String> getImageList() {
            return imageList;
        }

        public String getMyself() {
            return myself;
        }

        public String getOther() {
            return other;
        }

        public String getFinish() {
            return finish;
        }

        public String getDraft() {
            return draft;
        }

        public String getRefuse() {
            return refuse;
        }

        public String getExpiry() {
            return expiry;
        }

        public String getRevoke() {
            return revoke;
        }
    }
}
