package com.welrerel.picture.bean;

import java.io.Serializable;

/**
 * The server's answer to a phone login; saved as "login".
 */
public class LoginEntity implements Serializable {
    /**
     * queryUserInfo falls back to this userId when the profile has none.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private String userId;

        public String getUserId() {
            return userId;
        }
    }
}
