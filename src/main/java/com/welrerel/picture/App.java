/*
 * Keeps the app's login state in static fields that every screen and manager shares, and restores
 * the last saved login when the process starts. onCreate stores the context and the
 * files-directory path before restoreLogin reads the saved user, WeChat ticket and phone login.
 */
package com.welrerel.picture;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.welrerel.picture.bean.LoginEntity;
import com.welrerel.picture.bean.PriceEntity;
import com.welrerel.picture.bean.ThirdUserTicket;
import com.welrerel.picture.bean.UserInfoEntity;
import com.welrerel.picture.utils.SerializableUtils;

/**
 * The app's process-wide state: who is logged in, the user, prices and the WeChat QR code.
 */
public class App extends Application {
    public static Context sContent;
    public static String SERIALIZABLE_PATH = "";

    public static boolean sIsLogin = false;
    public static boolean sIsVip = false;
    public static boolean sIsUserConvertVip = false;
    // 登录后要回到的页面
    public static String sFromByLogin = "";

    /**
     * These entities start empty rather than null, so callers can call getData() directly and test
     * only its result for null.
     */
    public static LoginEntity sLoginEntity = new LoginEntity();
    public static ThirdUserTicket sThirdLoginTicket = new ThirdUserTicket();
    public static UserInfoEntity sUserInfoEntity = new UserInfoEntity();
    public static PriceEntity sPriceEntity = new PriceEntity();

    public static String sWxQrcodeImgPath = "";
    public static Uri sWxQrcodeImgUri;
    // 剪贴板中的兑换码
    public static String clipContent = "";

    @Override
    public void onCreate() {
        super.onCreate();
        sContent = this;
        SERIALIZABLE_PATH = getFilesDir().getPath() + "/";
        restoreLogin();
    }

    /**
     * 恢复上次保存的登录
     */
    private static void restoreLogin() {
        Object user = SerializableUtils.readSerializableFile("userinfo");
        // A missing file, another type or a user without data keeps the logged-out defaults, and
        // the other two files are then not read.
        if (!(user instanceof UserInfoEntity) || ((UserInfoEntity) user).getData() == null) {
            return;
        }
        sUserInfoEntity = (UserInfoEntity) user;
        // sIsVip is not restored here; queryUserInfo sets it from the server.
        sIsLogin = true;
        Object ticket = SerializableUtils.readSerializableFile("login_third");
        if (ticket instanceof ThirdUserTicket) {
            sThirdLoginTicket = (ThirdUserTicket) ticket;
        }
        Object login = SerializableUtils.readSerializableFile("login");
        if (login instanceof LoginEntity) {
            sLoginEntity = (LoginEntity) login;
        }
    }
}
