package com.welrerel.picture.bean;

/**
 * One banner of the home page; bannerActionType says what a tap does with bannerActionUrl.
 */
public class BannerDo {
    /**
     * There are no setters, and every field stays null until filled from outside.
     */
    private String bannerActionType;
    private String bannerActionUrl;
    private String bannerTitle;

    public String getBannerActionType() {
        return bannerActionType;
    }

    public String getBannerActionUrl() {
        return bannerActionUrl;
    }

    public String getBannerTitle() {
        return bannerTitle;
    }
}
