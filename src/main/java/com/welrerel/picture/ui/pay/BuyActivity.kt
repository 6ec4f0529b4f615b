/*
 * Runs a purchase screen that shows a price fetched from PayManager, lets the user pick Alipay or
 * WeChat Pay, and starts an order for the first price entry. loadPriceList stores the parsed price
 * list in App.sPriceEntity, and startPay later reads it. The two payment layouts set payType,
 * which startPay reads to pick the channel. An Alipay order runs on a worker thread, and its
 * result is sent back through payHandler. A WeChat order is sent through wxApi, which initWxApi
 * must create in onCreate before any pay click.
 */
package com.welrerel.picture.ui.pay

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import common.util.log.LogUtils

import com.alipay.sdk.app.EnvUtils
import com.alipay.sdk.app.PayTask
import com.dotools.umlibrary.UMPostUtils
import com.google.gson.Gson
import com.welrerel.picture.App
import com.welrerel.picture.PayChannel
import com.welrerel.picture.R
import com.welrerel.picture.alipay.PayResult
import com.welrerel.picture.bean.PriceEntity
import com.welrerel.picture.bean.WxSubmitOrderEntity
import com.welrerel.picture.dialog.VipDialog
import com.welrerel.picture.manager.AccountManager
import com.welrerel.picture.manager.PayManager
import com.welrerel.picture.ui.BaseActivity
import com.welrerel.picture.ui.LoginWXActivity
import com.welrerel.picture.ui.my.VipHelpActivity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.util.HashMap

class BuyActivity : BaseActivity() {

    /**
     * Stays null until initWxApi runs, and sendWxPayRequest dereferences it with !!.
     */
    private var wxApi: IWXAPI? = null

    private val gson = Gson()

    /**
     * Tag set on each Alipay result message; handleMessage does not check it.
     */
    private val payMsgWhat = 1

    private var payType = 1 // 0--ali pay 1--wx pay


    /**
     * A Handler built with no Looper binds to the constructing thread's looper, which is the main
     * thread for an activity field. That lets the Toast run safely after payWithAlipay's worker
     * thread posts its result.
     */
    private val payHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // msg.obj is the map returned by PayTask.payV2, which PayResult wraps to read the
            // memo.
            val resultObj = msg.obj as MutableMap<String, String>
            val payResult = PayResult(resultObj)
            LogUtils.log("alipay:" + payResult)
            Toast.makeText(this@BuyActivity, payResult.memo, Toast.LENGTH_LONG).show()
        }
    }


    /**
     * A logged-out user is sent to login, and this screen is finished. A logged-in non-VIP user
     * sees VipDialog, whose apply opens VipHelpActivity and whose buy does nothing.
     */
    fun checkVipPopup() {
        if (AccountManager.getInstance().loginState == AccountManager.LoginStateEnum.NOLOGIN) {
            goToLogin()
        } else {
            if (!App.sIsVip) {
                UMPostUtils.onEvent(this@BuyActivity, "perchase_new_pop_show")
                val dialog = VipDialog(this@BuyActivity, object : VipDialog.VipPopupCallback {
                    override fun apply() {
                        UMPostUtils.onEvent(this@BuyActivity, "perchase_new_pop_get_vip_click")
                        startActivity(Intent(this@BuyActivity, VipHelpActivity::class.java))

                    }

                    override fun buy() {
                    }

                })
                dialog.show()

            }
        }

    }

    /**
     * Records that the login came from the pay screen, both in the intent extra and in
     * App.sFromByLogin, and then closes this screen.
     */
    fun goToLogin() {
        Toast.makeText(this@BuyActivity, "请先登录", Toast.LENGTH_LONG).show()
        val map = HashMap<String, String>()
        map["from"] = "支付页"
        UMPostUtils.onEventMap(this@BuyActivity, "sign_up_page_show", map)
        val intentLogin = Intent(this@BuyActivity, LoginWXActivity::class.java)
        intentLogin.putExtra("from", "pay")
        App.sFromByLogin = "pay"
        startActivity(intentLogin)
        this.finish()
    }

    /**
     * The price fields show only data[0], with the original price drawn struck through by
     * onCreate. The callback switches to the UI thread before touching views.
     */
    fun loadPriceList() {
        PayManager.getInstance().queryPriceList(this, object : PayManager.QueryCallback {
            override fun querySuccess(json: String) {
                val result = gson.fromJson<PriceEntity>(json, PriceEntity::class.java)
                if (result != null && result.data != null) {
                    App.sPriceEntity = result
                    runOnUiThread {
                        val price0Txt = findViewById<TextView>(R.id.price_0_txt)
                        price0Txt.text = "原价:" + App.sPriceEntity.data[0].afpOriginalPrice

                        val priceTxt = findViewById<TextView>(R.id.price_txt)
                        priceTxt.text = App.sPriceEntity.data[0].afpPrice.toString()
                    }

                }

            }

            override fun queryError(msg: String) {
                // Only the "502" error shows a toast; any other error message is ignored.
                if (msg == "502") {
                    runOnUiThread {
                        Toast.makeText(this@BuyActivity, R.string.data_prase_error, Toast.LENGTH_LONG).show()
                    }
                }
            }

        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX) //切换支付宝沙箱环境
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy)
        // checkVipPopup may start login and finish this activity, yet the rest of onCreate still
        // runs.
        checkVipPopup()
        initWxApi(this@BuyActivity)
        findViewById<TextView>(R.id.price_0_txt).paintFlags = findViewById<TextView>(R.id.price_0_txt).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        loadPriceList()

        findViewById<LinearLayout>(R.id.alipay_layout).setOnClickListener {
            payType = 0
            findViewById<LinearLayout>(R.id.alipay_layout).setBackgroundResource(R.drawable.c4_round_solid_fff6e2_stroke_fe8c00_stroke_width_1px)
            findViewById<LinearLayout>(R.id.wxpay_layout).setBackgroundResource(R.drawable.c4_round_solid_fff5f7f9)
        }

        findViewById<ImageView>(R.id.back_img).setOnClickListener {
            finish()
        }

        findViewById<LinearLayout>(R.id.wxpay_layout).setOnClickListener {
            payType = 1
            findViewById<LinearLayout>(R.id.alipay_layout).setBackgroundResource(R.drawable.c4_round_solid_fff5f7f9)
            findViewById<LinearLayout>(R.id.wxpay_layout).setBackgroundResource(R.drawable.c4_round_solid_fff6e2_stroke_fe8c00_stroke_width_1px)
        }
        // Whole-second timestamp of the last accepted pay click; at 0, the first click always
        // passes.
        var lastClickSec = 0
        findViewById<Button>(R.id.pay_btn).setOnClickListener {
            //2秒内的重复点击无效
            if ((System.currentTimeMillis() / 1000) - lastClickSec < 2) {
                LogUtils.log("太频繁点击")
                return@setOnClickListener
            }
            UMPostUtils.onEvent(this@BuyActivity, "perchase_click")
            // Set before the login check, so even a click that leads to login starts the window.
            // Because both values are truncated seconds, a click at 100.9 s stores 100, and a
            // click at 102.0 s gives 102 - 100 = 2 and passes after only 1.1 s.
            lastClickSec = (System.currentTimeMillis() / 1000).toInt()
            if (AccountManager.getInstance().loginState == AccountManager.LoginStateEnum.NOLOGIN) {
                goToLogin()
                return@setOnClickListener
            }
            startPay()
        }
    }

    /**
     * When the activity is brought back with a new intent, the prices are fetched again so the
     * shown price stays current.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        loadPriceList()
    }

    fun getGsonInstance(): Gson {
        return gson
    }

    fun startPay() {
        // Needs a loaded, non-empty price list; otherwise nothing happens. Order errors on either
        // channel are silently dropped.
        if (App.sPriceEntity.data != null) {
            if (App.sPriceEntity.data.size > 0) {
                if (payType == 0) {
                    var afpId = App.sPriceEntity.data[0].afpId
                    PayManager.getInstance().payOrder(this, PayChannel.ALI_PAY, afpId, object :PayManager.QueryCallback{
                        override fun querySuccess(json: String) {
                            LogUtils.log("submitOrder:" + json)
                            // Keeps everything after the '&' before app_id. For example,
                            // "x&app_id=1&biz=2" gives "app_id=1&biz=2". If "&app_id" is absent,
                            // indexOf returns -1, so the substring starts at 0 and keeps the whole
                            // string.
                            val orderInfo = json.substring(json.indexOf("&app_id") + 1)
                            payWithAlipay(orderInfo)
                        }

                        override fun queryError(msg: String) {
                        }

                    })

                } else if (payType == 1) {
                    var afpId = App.sPriceEntity.data[0].afpId
                    PayManager.getInstance().payOrder(this, PayChannel.WECHAT_PAY, afpId, object :PayManager.QueryCallback{
                        override fun querySuccess(json: String) {
                            var submitOrderBean = gson.fromJson(json, WxSubmitOrderEntity::class.java)
                            // The request is sent only when both the entity and its data parsed;
                            // the JSON is logged either way.
                            if (submitOrderBean != null && submitOrderBean.data != null) {
                                sendWxPayRequest(submitOrderBean)
                            }
                            LogUtils.log("submitOrder:" + json)
                        }

                        override fun queryError(msg: String) {
                        }

                    })
                }
            }
        }
    }


    /**
     * Must run before sendWxPayRequest, because it creates wxApi and registers the app id with
     * WeChat.
     */
    fun initWxApi(context: Context) {
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
        wxApi?.registerApp("YOUR_WECHAT_APP_ID")
    }

    fun sendWxPayRequest(submitOrderBean: WxSubmitOrderEntity) {
        val req = PayReq()
        req.appId = submitOrderBean.data.appid
        req.nonceStr = submitOrderBean.data.noncestr
        req.partnerId = submitOrderBean.data.partnerid
        req.prepayId = submitOrderBean.data.prepayid
        // packageValue is a fixed string rather than taken from the order. The timestamp comes
        // from the outer entity, while all other fields come from data.
        req.packageValue = "Sign=WXPay"
        req.timeStamp = submitOrderBean.timeStamp.toString()
        req.sign = submitOrderBean.data.sign
        wxApi!!.sendReq(req)
    }


    fun payWithAlipay(orderinfo: String) {
        // payV2 blocks until the Alipay flow ends, so it runs off the main thread. Passing true
        // asks the SDK to show its loading UI, and the result is handed to payHandler.
        Thread(Runnable {
            val alipay = PayTask(this@BuyActivity)
            //调用支付宝支付
            val result = alipay.payV2(orderinfo, true)
            val msg = Message()
            msg.what = payMsgWhat
            msg.obj = result
            payHandler.sendMessage(msg)
        }).start()
    }
}
