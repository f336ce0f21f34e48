/*
 * Holds the response listing users who granted to me: a code and a list of users, each with an id,
 * a name and a selection flag.
 */
package com.evtelin.signature.adapter;

import java.util.List;

/**
 * 授权给我的用户返回。hasSelect is client-side only.
 */
public class GrantToMeUserBean {
    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String userId;
        private String name;
        /**
         * Written only through setHasSelect; this class declares no getter for it.
         */
        private boolean hasSelect;

        public String getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }

        public void setHasSelect(boolean hasSelect) {
            this.hasSelect = hasSelect;
        }
    }
}
