// Stand-in for the ad network SDK (com.dotools.toutiaolibrary): no ad network here; init is logged.
package com.dotools.toutiaolibrary;

import android.content.Context;
import android.util.Log;

public class TTManagerHolder {
    public static void doInit(Context context, String appId, boolean debug) {
        Log.d("TTManagerHolder", "init " + appId + " debug=" + debug);
    }
}
