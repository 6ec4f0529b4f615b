/*
 * Holds the server's QR code answer, whose data carries the WeChat QR code image address.
 */
package com.welrerel.picture.bean;

public class ApplicationQRcodeEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        // 微信二维码图片地址
        private String wxQrcodeUrl;

        public String getWxQrcodeUrl() {
            return wxQrcodeUrl;
        }
    }
}
