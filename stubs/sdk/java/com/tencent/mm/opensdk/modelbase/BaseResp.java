// Stand-in for the WeChat open SDK (sign-in and pay): the WeChat app's answer to a request.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public static final int ERR_OK = 0;

    public int errCode;
}
