/*
 * Stateless static helpers: an 11-digit phone number check, an emoji test over UTF-16 chars, and
 * WeChat-related routines. saveQrAndOpenWeChat checks that a saved QR image exists, indexes it
 * through FileUtil and launches WeChat. updateMediaStore rewrites a media store row's metadata.
 * openWeChat repeats only the launch steps. Each Context-taking method reports failure through a
 * toast or a printed stack trace rather than by throwing.
 */
package com.welrerel.picture.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import common.util.log.LogUtils;
import com.welrerel.picture.utils.FileUtil;

public class QrCodeUtils {
    /**
     * 判断手机号
     */
    public static boolean isPhoneNumber(String phoneNumber) {
        // matches() needs the whole string to fit, which means a 1, any digit, then nine digits:
        // "13812345678" passes, while "+8613812345678" or a 10-digit string fails. A null argument
        // throws.
        Pattern pattern = Pattern.compile("((1[0-9]))\\d{9}");
        Matcher matcher = pattern.matcher(phoneNumber);
        return matcher.matches();
    }

    /**
     * 包含emoji表情
     */
    public static boolean containsEmoji(String source) {
        // The chars are scanned one at a time. An empty string returns false, and null throws.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            // A high surrogate starts a supplementary character, which is rebuilt from the pair
            // before testing its range.
            if (codePoint >= 0xD800 && codePoint <= 0xDBFF) {
                // A high surrogate as the last char has no pair to read.
                if (i + 1 < len) {
                    char codePoint2 = source.charAt(i + 1);
                    // Standard surrogate decoding: 0xD83D followed by 0xDE00 gives 0x3D*0x400 +
                    // 0x200 + 0x10000 = 0x1F600, which falls in the range below and returns true.
                    int uc = ((codePoint - 0xD800) * 0x400) + (codePoint2 - 0xDC00) + 0x10000;
                    if (uc >= 0x1D000 && uc <= 0x1F77F) {
                        return true;
                    }
                }
            } else {
                // BMP characters are matched against fixed ranges and single values, and 0x263B is
                // excluded from the first range.
                if (codePoint >= 0x2100 && codePoint <= 0x27FF && codePoint != 0x263B) {
                    return true;
                } else if (codePoint >= 0x2B05 && codePoint <= 0x2B07) {
                    return true;
                } else if (codePoint >= 0x2934 && codePoint <= 0x2935) {
                    return true;
                } else if (codePoint >= 0x3297 && codePoint <= 0x3299) {
                    return true;
                } else if (codePoint == 0xA9 || codePoint == 0xAE
                        || codePoint == 0x303D || codePoint == 0x3030
                        || codePoint == 0x2B55 || codePoint == 0x2B1C
                        || codePoint == 0x2B1B || codePoint == 0x2B50
                        || codePoint == 0x231A) {
                    return true;
                }
                // Any non-surrogate char that is followed by 0x20E3 also counts. The low surrogate
                // of a pair is visited on the next pass and falls through these tests.
                if (source.length() > 1 && i < source.length() - 1) {
                    char codePoint2 = source.charAt(i + 1);
                    if (codePoint2 == 0x20E3) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 保存二维码图并且打开微信扫一扫
     */
    public static boolean saveQrAndOpenWeChat(Context c, String qr_save_path){
        // A null or empty path returns false before any file access.
        if (TextUtils.isEmpty(qr_save_path)) {
            return false;
        }
        try {
            File file = new File(qr_save_path);
            // The image must already exist at this path. A missing file shows a toast and returns
            // false.
            if (!file.exists()) {
                Toast.makeText(c,"二维码保存失败,请确保网络可用或已授权写入权限",Toast.LENGTH_LONG).show();
                return false;
            }
            Toast.makeText(c,"二维码保存成功,请从相册选取二维码进行关注",Toast.LENGTH_LONG).show();
            FileUtil.INSTANCE.indexFile(c, qr_save_path);
            PackageManager pm = c.getPackageManager();
            // getLaunchIntentForPackage returns null when the app is not installed, so the next
            // line throws and the catch shows the toast.
            Intent intent = pm.getLaunchIntentForPackage("com.tencent.mm");
            intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
            intent.setAction(Intent.ACTION_VIEW);
            c.startActivity(intent);
            return true;
        } catch (Exception e) {
            Toast.makeText(c, "打开微信失败或未安装微信!", Toast.LENGTH_LONG).show();
            // This path also returns true, so the result reports that the file was found, not
            // whether WeChat opened.
            return true;
        }
    }

    /**
     * 保存二维码文件到媒体库
     */

    public static void updateMediaStore(Context c, String sWxQrcodeFile, String sWxQrcodeFileName, Uri sWxQrcodeFileUri){
        try {
            long nowMillis = System.currentTimeMillis();
            // MediaStore expects DATE_TAKEN in milliseconds, but DATE_ADDED and DATE_MODIFIED in
            // seconds.
            long nowSeconds = nowMillis / 1000;
            final ContentValues newValues = new ContentValues();
            final ContentResolver resolver = c.getContentResolver();
            newValues.put(MediaStore.Images.Media.DATA,
                    sWxQrcodeFile);
            newValues.put(MediaStore.Images.Media.TITLE, "企业二维码");
            newValues.put(MediaStore.Images.Media.DISPLAY_NAME, sWxQrcodeFileName);
            newValues.put(MediaStore.Images.Media.DATE_TAKEN, nowMillis);
            newValues.put(MediaStore.Images.Media.DATE_ADDED, nowSeconds);
            newValues.put(MediaStore.Images.Media.DATE_MODIFIED, nowSeconds);
            newValues.put(MediaStore.Images.Media.MIME_TYPE,
                    "image/png");
            // The width and height are written as these fixed values, not read from the image
            // file.
            newValues.put(MediaStore.Images.Media.WIDTH, 396);
            newValues.put(MediaStore.Images.Media.HEIGHT, 396);
            // The update only changes a row that already exists at sWxQrcodeFileUri. It uses no
            // selection.
            resolver.update(sWxQrcodeFileUri, newValues,
                    null, null);
            FileUtil.INSTANCE.indexFile(c, sWxQrcodeFile);
            LogUtils.log("更新企业微信 所在相册URI:" + sWxQrcodeFileUri);

        }catch (Exception e){
            // Any failure is only printed, and the caller gets no signal.
            e.printStackTrace();
        }

    }

    /**
     * 打开微信
     */
    public static void openWeChat(Context c){
        try {
            PackageManager pm = c.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage("com.tencent.mm");
            intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
            intent.setAction(Intent.ACTION_VIEW);
            c.startActivity(intent);
        }catch (Exception e1){
            // A missing WeChat install yields a null intent, and the resulting exception ends up
            // here.
            Toast.makeText(c, "打开微信失败或未安装微信!", Toast.LENGTH_LONG).show();
        }

    }
}
