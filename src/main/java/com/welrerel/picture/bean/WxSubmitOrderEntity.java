/*
 * Holds the WeChat order answer: the app id, nonce string, partner id, prepay id and sign returned
 * by order/submit, which payOrder passes on whole as JSON for WeChat pay.
 */
package com.welrerel.picture.bean;

/**
 * A WeChat pay order as the server answers it.
 */
public class WxSubmitOrderEntity {
    private DataBean data;
    /**
     * timeStamp comes from the answer's top level, beside data.
     */
    private long timeStamp;

    public DataBean getData() {
        return data;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public static class DataBean {
        private String appid;
        private String noncestr;
        private String partnerid;
        private String prepayid;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getSign() {
            return sign;
        }
    }
}
