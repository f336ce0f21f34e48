/*
 * Builds the signing request that ShowPdfActivity.submitSign serialises with Gson: the contract's
 * signBaseId and one SignatureListBean per file page, each holding seals with their locations.
 */
package com.evtelin.signature.bean;

import java.util.List;

/**
 * 签署提交。Write-only request body pieces; values are strings, x/y are page fractions.
 */
public class PostSignBean {
    /**
     * Field names become the JSON keys Gson writes, so renaming one changes the request.
     */
    private String signBaseId;
    private List<SignatureListBean> signatureList;

    public void setSignBaseId(String signBaseId) {
        this.signBaseId = signBaseId;
    }

    public void setSignatureList(List<SignatureListBean> signatureList) {
        this.signatureList = signatureList;
    }

    public static class SignatureListBean {
        private String fileId;
        private List<SignSealListBean> signSealList;

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        /**
         * The only getter here: sign() adds up the sizes of these lists to refuse a signing with
         * no seals, so every bean it receives must have this list set.
         */
        public List<SignSealListBean> getSignSealList() {
            return signSealList;
        }

        public void setSignSealList(List<SignSealListBean> signSealList) {
            this.signSealList = signSealList;
        }

        /**
         * type "0" is an ordinary seal, "1" a cross-page seal.
         */
        public static class SignSealListBean {
            private String sealId;
            private List<LocationsBean> locations;
            private String type;

            public void setSealId(String sealId) {
                this.sealId = sealId;
            }

            public void setLocations(List<LocationsBean> locations) {
                this.locations = locations;
            }

            public void setType(String type) {
                this.type = type;
            }

            /**
             * Every value here is a string, including page, unlike the int page in
             * ContractListBean's LocationsBean.
             */
            public static class LocationsBean {
                private String x;
                private String y;
                private String page;

                public void setX(String x) {
                    this.x = x;
                }

                public void setY(String y) {
                    this.y = y;
                }

                public void setPage(String page) {
                    this.page = page;
                }
            }
        }
    }
}
