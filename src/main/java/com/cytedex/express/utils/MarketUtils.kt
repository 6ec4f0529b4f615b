/*
 * Opens an app's store details page by sending a view intent for a market details URI, optionally
 * pinned to one store client. Any exception while building or starting the intent is printed and
 * swallowed, so callers get no signal of failure.
 */
package com.cytedex.express.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

class MarketUtils {
    /**
     * Package names of app store clients, in the form that setPackage expects.
     */
    private val storePackage = listOf(
        "com.tencent.android.qqdownloader",
        "com.qihoo.appstore",
        "com.baidu.appsearch",
        "com.xiaomi.market",
        "com.huawei.appmarket",
        "com.android.vending",
        "com.meizu.mstore",
        "com.wandoujia.phoenix2",
        "com.dragon.android.pandaspace",
        "com.pp.assistant",
        "com.oppo.market",
        "com.bbk.appstore",
        "com.sogou.androidtool",
        "com.lenovo.leos.appstore",
        "zte.com.market",
        "com.hiapk.marketpho",
        "com.yingyonghui.market",
        "com.mappn.gfan",
        "com.hiapk.marketpho",
        "cn.goapk.market",
        "com.yulong.android.coolmart",
        "com.coolapk.market",
        "com.gionee.aora.market",
    )

    fun launchAppDetail(cxt: Context, appPkg: String, marketPkg: String) {
        try {
            // An empty package would produce a details URI with no id, so nothing is launched.
            if (TextUtils.isEmpty(appPkg)) return
            val uri = Uri.parse("market://details?id=$appPkg")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // With no market package, the system resolves among all apps that handle market URIs.
            if (!TextUtils.isEmpty(marketPkg)) intent.setPackage(marketPkg)
            // Needed when cxt is not an Activity, such as an application context, or startActivity
            // throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            cxt.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
