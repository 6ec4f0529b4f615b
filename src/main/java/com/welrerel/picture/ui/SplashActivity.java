/*
 * Splash screen flow. onCreate builds the splash ad helper, then shows the privacy dialog on first
 * run or checks runtime permissions. A grant or a denial both lead to showSplashAd, and ad events
 * or a missing helper lead to enterMain, which opens MainActivity and forwards the isResume extra.
 * canEnterMain is a gate shared with SplashAdListener: enterMain only launches when it is true,
 * and otherwise sets it to true. onPause clears the gate and onResume re-arms it, so an ad event
 * that arrives while the screen is paused is deferred until the user returns.
 */
package com.welrerel.picture.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.dotools.privacy.PrivacyDialog;
import com.dotools.umlibrary.UMPostUtils;
import com.ido.news.splashlibrary.core.SplashHelper;
import com.ido.news.splashlibrary.core.SplashInfo;
import com.welrerel.picture.R;
import com.welrerel.picture.ui.main.MainActivity;
import com.welrerel.picture.utils.PreferencesUtil;
import com.tools.permissions.library.DOPermissions;

import java.util.List;

/**
 * Describe :启动页
 */
public class SplashActivity extends BaseActivity implements DOPermissions.DOPermissionsCallbacks{

    private FrameLayout containerView;
    private SplashHelper splashHelper;


    //请求权限
    private String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};
    /**
     * Gate read and written by enterMain, onPause, onResume and SplashAdListener. It is true once
     * the activity has resumed and false while paused.
     */
    boolean canEnterMain = false;
    // 启动Intent中的isResume参数，传给主页
    private boolean fromResume = false;

    /**
     * showSplashAd can be reached from the permission check, the grant callback and the deny
     * callback, and this flag limits splashHelper.show() to a single call.
     */
    boolean splashShown = false;

    private void showSplashAd() {
        if (splashHelper != null) {
            if (!splashShown) {
                splashHelper.show();
                splashShown = true;
            }
        }else{
            // With no helper there is no ad to wait for, so the gate is forced open and enterMain
            // launches at once.
            canEnterMain = true;
            enterMain();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        containerView = findViewById(R.id.container);
        if (getIntent() != null)
            fromResume = getIntent().getBooleanExtra("isResume", false);
        //创建开屏广告
        SplashInfo spInfo = new SplashInfo(this);
        spInfo.setContainer(containerView);
        spInfo.setPosId("YOUR_POS_ID");
        spInfo.setAppId("YOUR_TT_APP_ID");
        spInfo.setCodeId("YOUR_CODE_ID");
        spInfo.setEnabled(true);
        spInfo.setListener(new SplashAdListener(this));
        // The helper is created before the privacy or permission branch, because both branches end
        // in showSplashAd, which needs it.
        splashHelper = new SplashHelper(spInfo);

        //首次展示隐私政策协议弹框
        if (PreferencesUtil.INSTANCE.getBoolean("isFirstAgreement", true)) {
            PrivacyDialog dialog = new PrivacyDialog(this);
            dialog.setCallback(new PrivacyAgreementListener(this));
            dialog.show();
        } else {
            checkPermissions();
        }
    }

    //屏蔽返回
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the splash from being closed by it. Other keys get the
        // default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        UMPostUtils.INSTANCE.onActivityPause(this);
        // Clearing the gate here makes an enterMain call that arrives while paused only re-arm it
        // instead of starting MainActivity.
        canEnterMain = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are handed to DOPermissions so it can report back through onPermissionsGranted
        // or onPermissionsDenied below.
        DOPermissions.getInstance().onRequestPermissionsResult(SplashActivity.this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMPostUtils.INSTANCE.onActivityResume(this);
        // Example: the ad finishes while paused, so enterMain sets the gate to true without
        // launching. On return it is true here, and MainActivity starts. On the first resume it is
        // false, and only the next line arms it.
        if (canEnterMain) {
            enterMain();
        }
        canEnterMain = true;
    }

    /**
     * Describe :从这里开始新的activity
     */
    void enterMain() {
        if (canEnterMain) {
            final Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("isResume", fromResume);
            startActivity(intent);
            // The splash is finished so it does not remain underneath MainActivity.
            finish();
        } else
            canEnterMain = true;
    }

    /**
     * 检查权限
     */
    void checkPermissions() {
        // Below API 23, permissions are granted at install time, so the check goes straight to the
        // ad.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request uses code 11. Whatever the user answers, a callback below continues to
            // the ad.
            if (!DOPermissions.getInstance().hasPermissions(this, permissions))
                DOPermissions.getInstance().requestPermissions(this, "运行程序需要权限", 11, permissions);
            else
                showSplashAd();
        } else
            showSplashAd();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // A denial does not block startup. The ad and the main screen follow either way.
        showSplashAd();
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        showSplashAd();
    }
}
