package com.welrerel.picture.bean;

import java.io.Serializable;

/**
 * The user as a WeChat login ticket carries it.
 */
public class UserDoBean implements Serializable {
    private String userId;
    private String userPortraitUrl;
    private String userPhone;
    private String userApplicationId;
    private boolean userIsDeleted;
    private String userNickName;
    private int userSex;
    private String userSchoolYear;
    private long userValidityTime;
    private long userCreateTime;
    // 是否已经兑换过vip
    private boolean isConvertVip;

    public String getUserId() {
        return userId;
    }

    public String getUserPortraitUrl() {
        return userPortraitUrl;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public String getUserApplicationId() {
        return userApplicationId;
    }

    public boolean isUserIsDeleted() {
        return userIsDeleted;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public int getUserSex() {
        return userSex;
    }

    public String getUserSchoolYear() {
        return userSchoolYear;
    }

    public long getUserValidityTime() {
        return userValidityTime;
    }

    public long getUserCreateTime() {
        return userCreateTime;
    }

    public boolean isConvertVip() {
        return isConvertVip;
    }
}
