// Stand-in for the Alipay SDK (billing): keeps the chosen environment; no payment is made here.
package com.alipay.sdk.app;

public class EnvUtils {
    public enum EnvEnum {
        ONLINE, SANDBOX
    }

    private static EnvEnum env = EnvEnum.ONLINE;

    public static void setEnv(EnvEnum newEnv) {
        env = newEnv;
    }
}
