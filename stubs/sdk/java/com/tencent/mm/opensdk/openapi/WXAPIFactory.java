// Stand-in for the WeChat open SDK (sign-in and pay): there is no WeChat app here, so a request
// reaches nothing (sendReq answers false); handleIntent reads a SendAuth.Resp from the intent's
// extras, the way WeChat hands one to the app's WXEntryActivity.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new NoWeChatApi();
    }

    private static class NoWeChatApi implements IWXAPI {
        @Override
        public boolean registerApp(String appId) {
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Log.d("WXAPI", "no WeChat app to send " + req.getClass().getSimpleName() + " to");
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || extras.getInt(SendAuth.KEY_TYPE) != SendAuth.TYPE) {
                return false;
            }
            handler.onResp(new SendAuth.Resp(extras));
            return true;
        }
    }
}
