package com.welrerel.picture.bean;

/**
 * The user as a WeChat login ticket carries it: the profile and whether a VIP code was converted.
 */
public class UserDoBean extends UserInfoEntity.DataBean {
    // 是否已经兑换过vip
    private boolean isConvertVip;

    /**
     * Gson matches the JSON key by the field name, so the key is "isConvertVip".
     */
    public boolean isConvertVip() {
        return isConvertVip;
    }
}
