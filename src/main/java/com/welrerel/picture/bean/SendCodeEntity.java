/*
 * Holds the captcha answer's data and errorMsg, which sendCaptcha's caller reads.
 */
package com.welrerel.picture.bean;

public class SendCodeEntity {
    private String data;
    private String errorMsg;

    public String getData() {
        return data;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
