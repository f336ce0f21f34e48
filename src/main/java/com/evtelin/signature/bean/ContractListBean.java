/*
 * Holds the contract list response: a code, then data with a total and a list of ListBean
 * contracts, each with its files, signers and copy recipients. ShowPdfActivity reads one ListBean
 * from an Intent extra and makes a viewer page per FileListBean. It uses status, isSend,
 * isLocation and signBaseId to set up its buttons and pages and to submit a signature.
 */
package com.evtelin.signature.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 合同列表返回。ListBean travels in Intents, so it and everything it holds is Serializable.
 * Times are epoch-millisecond digit strings.
 */
public class ContractListBean {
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
         * The total count arrives as a String, not a number.
         */
        private String total;
        private List<ListBean> list;

        public String getTotal() {
            return total;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean implements Serializable {
            private String subject;
            private String reason;
            /**
             * ShowPdfActivity reads this value. Status 7 shows the seal and sign buttons, and with
             * isSend 1, status 6 or 7 offers revoke. The value is also passed to every file page.
             */
            private int status;
            /**
             * There is one viewer page per entry, in this order; null means no pages.
             */
            private List<FileListBean> fileList;
            private String startTime;
            private String endTime;
            private String updateTime;
            private String expiry;
            /**
             * Passed unchanged to each ShowPdfFragment together with the file's locations.
             */
            private int isLocation;
            private int isOrder;
            /**
             * Signers and copy recipients share the SignerListBean type.
             */
            private List<SignerListBean> signerList;
            private List<SignerListBean> copyList;
            /**
             * ShowPdfActivity compares this with 1 to offer revoke instead of refuse.
             */
            private int isSend;
            private String createUserName;
            private String signStartTime;
            /**
             * Identifies the contract for revoke or refuse and goes into the submitted
             * PostSignBean.
             */
            private String signBaseId;

            public String getSignBaseId() {
                return signBaseId;
            }

            public String getSubject() {
                return subject;
            }

            public String getReason() {
                return reason;
            }

            public int getStatus() {
                return status;
            }

            public List<FileListBean> getFileList() {
                return fileList;
            }

            public String getStartTime() {
                return startTime;
            }

            public String getEndTime() {
                return endTime;
            }

            public String getUpdateTime() {
                return updateTime;
            }

            public String getExpiry() {
                return expiry;
            }

            public int getIsLocation() {
                return isLocation;
            }

            public int getIsOrder() {
                return isOrder;
            }

            public List<SignerListBean> getSignerList() {
                return signerList;
            }

            public List<SignerListBean> getCopyList() {
                return copyList;
            }

            public int getIsSend() {
                return isSend;
            }

            public String getCreateUserName() {
                return createUserName;
            }

            public String getSignStartTime() {
                return signStartTime;
            }

            /**
             * id, path and name go to this file's ShowPdfFragment, and name also becomes the
             * file's tab title.
             */
            public static class FileListBean implements Serializable {
                private String name;
                private String id;
                private String path;
                /**
                 * May be null; ShowPdfActivity then passes an empty list instead.
                 */
                private List<LocationsBean> locations;

                public String getId() {
                    return id;
                }

                public String getPath() {
                    return path;
                }

                public List<LocationsBean> getLocations() {
                    return locations;
                }

                public String getName() {
                    return name;
                }

                /**
                 * x and y are fractions (0..1) of the page; page is 1-based.
                 */
                public static class LocationsBean implements Serializable {
                    /**
                     * page is an int here, while PostSignBean sends page as a string.
                     */
                    private int page;
                    private double x;
                    private double y;

                    public int getPage() {
                        return page;
                    }

                    public double getX() {
                        return x;
                    }

                    public double getY() {
                        return y;
                    }
                }
            }

            /**
             * status here belongs to a single signer and is separate from the contract's status.
             */
            public static class SignerListBean implements Serializable {
                private int status;
                private String updateTime;
                private String userAccount;
                private String name;
                private String createTime;

                public int getStatus() {
                    return status;
                }

                public String getUpdateTime() {
                    return updateTime;
                }

                public String getUserAccount() {
                    return userAccount;
                }

                public String getName() {
                    return name;
                }

                public String getCreateTime() {
                    return createTime;
                }
            }
        }
    }
}
