// Stand-in for the WeChat open SDK (sign-in): the auth request and the answer WeChat hands to the
// app's WXEntryActivity in the intent's extras.
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendAuth {
    public static final int TYPE = 1;
    public static final String KEY_TYPE = "wx_command_type";

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;

        public Resp() {
        }

        public Resp(Bundle bundle) {
            errCode = bundle.getInt("wx_errcode");
            code = bundle.getString("wx_auth_code");
        }

        public void toBundle(Bundle bundle) {
            bundle.putInt(KEY_TYPE, TYPE);
            bundle.putInt("wx_errcode", errCode);
            bundle.putString("wx_auth_code", code);
        }
    }
}
