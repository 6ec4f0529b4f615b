/*
 * Holds the server's WeChat login answer and is saved with Java serialization as "login_third" for
 * App.restoreLogin. Each nested type is Serializable too, since one field of a non-serializable
 * type would make the write fail.
 */
package com.welrerel.picture.bean;

import java.io.Serializable;

/**
 * The server's answer to a WeChat login: the user and the WeChat tokens; saved as "login_third".
 */
public class ThirdUserTicket implements Serializable {
    private DataBean data;
    /**
     * A long that reads 0 when the answer has no timeStamp.
     */
    private long timeStamp;

    public DataBean getData() {
        return data;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public static class DataBean implements Serializable {
        private UserDoBean userDo;
        private ThirdTokenDo thirdTokenDo;

        public UserDoBean getUserDo() {
            return userDo;
        }

        public ThirdTokenDo getThirdTokenDo() {
            return thirdTokenDo;
        }
    }

    /**
     * The WeChat tokens that AccountModel.checkWXToken sends back to the server, field by field.
     */
    public static class ThirdTokenDo implements Serializable {
        private String wxOpenId;
        private String userId;
        private String accessToken;
        private String refreshToken;

        public String getWxOpenId() {
            return wxOpenId;
        }

        public String getUserId() {
            return userId;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }
    }
}
