/*
 * Holds the user's profile as Gson parses it from the user/info answer and as Java serialization
 * saves it in the "userinfo" file. queryUserInfo copies isVip into App.sIsVip, and restoreLogin
 * treats a null data as not logged in. DataBean is also the base of UserDoBean, so these are the
 * fields a WeChat ticket's user carries.
 */
package com.welrerel.picture.bean;

import java.io.Serializable;

/**
 * The user's profile as the server answers it; saved as the "userinfo" file.
 */
public class UserInfoEntity implements Serializable {
    private DataBean data;
    /**
     * queryUserInfo copies this into App.sIsVip; it is false when the answer has no isVip.
     */
    private boolean isVip;
    private long timeStamp;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Must stay Serializable, because it is written both inside UserInfoEntity and, through
     * UserDoBean, inside ThirdUserTicket.
     */
    public static class DataBean implements Serializable {
        /**
         * queryUserInfo takes the user id from here first and falls back to the phone login's id;
         * updateUserInfo, convertVipCode and payOrder send "" when it is null.
         */
        private String userId;
        private String userPortraitUrl;
        private String userPhone;
        private String userApplicationId;
        private boolean userIsDeleted;
        private String userNickName;
        // 0、2 男，1 女，-1 未完善资料
        private int userSex;
        private String userSchoolYear;
        // 会员到期时间(毫秒)
        private long userValidityTime;
        private long userCreateTime;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserPortraitUrl() {
            return userPortraitUrl;
        }

        public void setUserPortraitUrl(String userPortraitUrl) {
            this.userPortraitUrl = userPortraitUrl;
        }

        public String getUserPhone() {
            return userPhone;
        }

        public void setUserPhone(String userPhone) {
            this.userPhone = userPhone;
        }

        public String getUserApplicationId() {
            return userApplicationId;
        }

        public void setUserApplicationId(String userApplicationId) {
            this.userApplicationId = userApplicationId;
        }

        public boolean isUserIsDeleted() {
            return userIsDeleted;
        }

        public void setUserIsDeleted(boolean userIsDeleted) {
            this.userIsDeleted = userIsDeleted;
        }

        public String getUserNickName() {
            return userNickName;
        }

        public void setUserNickName(String userNickName) {
            this.userNickName = userNickName;
        }

        public int getUserSex() {
            return userSex;
        }

        public void setUserSex(int userSex) {
            this.userSex = userSex;
        }

        public String getUserSchoolYear() {
            return userSchoolYear;
        }

        public void setUserSchoolYear(String userSchoolYear) {
            this.userSchoolYear = userSchoolYear;
        }

        public long getUserValidityTime() {
            return userValidityTime;
        }

        public void setUserValidityTime(long userValidityTime) {
            this.userValidityTime = userValidityTime;
        }

        public long getUserCreateTime() {
            return userCreateTime;
        }

        public void setUserCreateTime(long userCreateTime) {
            this.userCreateTime = userCreateTime;
        }
    }
}
