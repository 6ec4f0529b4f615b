// Stand-in for the Alipay SDK (billing): the environment switch; no payment is made here, so it sets nothing.
package com.alipay.sdk.app;

public class EnvUtils {
    public enum EnvEnum {
        ONLINE, SANDBOX
    }

    public static void setEnv(EnvEnum newEnv) {
    }
}
