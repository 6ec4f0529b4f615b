// Stand-in for the splash ad SDK (com.ido.news.splashlibrary): the listener the app gives it.
package com.ido.news.splashlibrary.listener;

public interface SplashListener {
    void onClick();

    void onSkip();

    void onError();

    void onFinish();
}
