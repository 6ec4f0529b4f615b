/*
 * Forwards splash ad events to SplashActivity.enterMain. Click, skip and finish are subject to the
 * activity's canEnterMain gate, while an error opens the gate first so MainActivity starts
 * immediately.
 */
package com.welrerel.picture.ui;

import com.ido.news.splashlibrary.listener.SplashListener;

class SplashAdListener implements SplashListener {
    final SplashActivity activity;

    SplashAdListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        activity.enterMain();
    }

    @Override
    public void onSkip() {
        activity.enterMain();
    }

    // 强制进入主页
    @Override
    public void onError() {
        activity.canEnterMain = true;
        activity.enterMain();
    }

    @Override
    public void onFinish() {
        activity.enterMain();
    }
}
