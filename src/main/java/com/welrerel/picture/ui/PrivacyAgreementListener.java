/*
 * Callback for the privacy dialog that SplashActivity shows on first launch. On agreement it
 * stores isFirstAgreement=false so later launches skip the dialog. It then starts the analytics
 * and ad SDKs only when running in the main process, and continues the splash flow through
 * activity.checkPermissions(). Disagreement does nothing, so the splash screen stays where it is.
 */
package com.welrerel.picture.ui;

import android.app.ActivityManager;
import android.content.Context;

import common.util.log.LogUtils;

import com.dotools.privacy.PrivacyDialog;
import com.dotools.toutiaolibrary.TTManagerHolder;
import com.dotools.umlibrary.UMPostUtils;
import com.welrerel.picture.utils.PreferencesUtil;

import java.util.List;

class PrivacyAgreementListener implements PrivacyDialog.Callback {
    final SplashActivity activity;

    PrivacyAgreementListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAgree() {
        PreferencesUtil.INSTANCE.saveValue("isFirstAgreement", false);
        // 只在主进程初始化第三方SDK
        String packageName = activity.getPackageName();
        int myPid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) activity.
                getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = manager.getRunningAppProcesses();
        // Starting empty means that if no running process matches myPid, the package comparison
        // below fails and SDK setup is skipped.
        String processName = "";
        for (ActivityManager.RunningAppProcessInfo info : runningProcesses) {
            if (info.pid == myPid) {
                processName = info.processName;
            }
        }
        // Android's main process is named after the package, so secondary processes of the app do
        // not initialise the SDKs.
        if (packageName.equals(processName)) {
            LogUtils.log("APPLICATION 初始化第三方SDK");
            UMPostUtils.INSTANCE.init(activity);
            TTManagerHolder.doInit(activity,"YOUR_TT_APP_ID", false);
        }
        // This runs whatever the process check decided, so the permission and ad flow always
        // continues after agreement.
        activity.checkPermissions();
    }

    @Override
    public void onDisagree() {

    }
}
