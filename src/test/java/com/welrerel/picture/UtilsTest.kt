/*
 * Checks the static helpers directly. These include the phone and emoji tests, downloads into the
 * app's folder and their failures, and name and path helpers. The rest are JSON and
 * serialized-object storage, typed preferences and the app-market intent. download() turns
 * FileUtil's callback into a value the test can assert on.
 */
package com.welrerel.picture

import android.content.Intent
import com.cytedex.express.utils.MarketUtils
import com.google.gson.JsonObject
import com.welrerel.picture.bean.LoginEntity
import com.welrerel.picture.util.QrCodeUtils
import com.welrerel.picture.utils.FileUtil
import com.welrerel.picture.utils.JsonMgr
import com.welrerel.picture.utils.PreferencesUtil
import com.welrerel.picture.utils.SerializableUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.AppServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UtilsTest : AppTest() {

    @Test
    fun phoneNumbersAndEmoji() {
        // Of the cases shown, only an 11-digit number starting with 1 passes: a leading 2 fails,
        // and so do 10 digits.
        assertTrue(QrCodeUtils.isPhoneNumber("13800138000"))
        assertFalse(QrCodeUtils.isPhoneNumber("23800138000"))
        assertFalse(QrCodeUtils.isPhoneNumber("1380013800"))
        assertTrue(QrCodeUtils.containsEmoji("好😀"))
        // Besides pictographs, the emoji check flags a plain sun symbol and a digit followed by
        // the keycap mark, but not CJK or ASCII text with a space.
        assertTrue(QrCodeUtils.containsEmoji("a☀"))
        assertTrue(QrCodeUtils.containsEmoji("1\u20e3"))
        assertFalse(QrCodeUtils.containsEmoji("小明 Tom"))
    }

    /**
     * ok stays null until one of the callbacks runs, so the returned value tells which callback
     * fired.
     */
    private fun download(url: String, path: String): Boolean? {
        var ok: Boolean? = null
        FileUtil.downloadFile(url, path, object : FileUtil.DownloadCallBack {
            override fun failure() { ok = false }
            override fun success() { ok = true }
        })
        await { ok != null }
        return ok
    }

    @Test
    fun downloadsIntoTheFolderFailsWithoutServerAndClears() {
        val path = FileUtil.jiaoFuPATH + "qr.png"
        assertEquals(true, download(server.url() + "files/wx_qrcode.png", path))
        assertTrue(File(path).length() > 0)
        assertTrue(FileUtil.fileIsExist(path))

        // The server is started on port 0 and stopped right away, so its URL points at nothing
        // that is listening and the download fails.
        val gone = AppServer(0, catalog()).apply { start(); stop() }
        assertEquals(false, download(gone.url() + "files/wx_qrcode.png", FileUtil.jiaoFuPATH + "b.png"))
        // an error status saves nothing
        assertEquals(false, download(server.url() + "files/none.png", FileUtil.jiaoFuPATH + "c.png"))
        // An error status from the server leaves no partial file behind.
        assertFalse(File(FileUtil.jiaoFuPATH + "c.png").exists())

        // clearCache also removes the downloaded file from the folder.
        FileUtil.clearCache()
        assertFalse(File(path).exists())
    }

    @Test
    fun namesAndPaths() {
        // Image names have the shape NNNN-NN-NN-NN-NN-NN.png: a four-digit group, then five
        // two-digit groups joined by hyphens.
        assertTrue(FileUtil.getNewImgName().matches(Regex("\\d{4}(-\\d{2}){5}\\.png")))
        assertTrue(FileUtil.getNewVideoName().endsWith(".mp4") && FileUtil.getNewGifName().endsWith(".gif"))
        assertTrue(FileUtil.hasChineseByRange("ab中"))
        // The CJK enumeration comma is not in the range checked, so punctuation alone does not
        // count as Chinese; null gives false.
        assertFalse(FileUtil.hasChineseByRange("ab、"))
        assertFalse(FileUtil.hasChineseByRange(null))
        assertEquals("b.png", FileUtil.getFileNameByPath("/a/b.png"))
        assertEquals("b.png", FileUtil.getFileNameByPath("b.png"))
        // The base path keeps its trailing slash, and a bare file name gives an empty base.
        assertEquals("/a/", FileUtil.getFileBasePathByPath("/a/b.png"))
        assertEquals("", FileUtil.getFileBasePathByPath("b.png"))
    }

    @Test
    fun jsonAndSerializedFilesRoundTrip() {
        assertTrue(JsonMgr.writeData(mapOf("name" to "小明"), "user"))
        assertEquals("小明", (JsonMgr.readJsonData("user", JsonObject::class.java) as JsonObject).get("name").asString)
        assertTrue(JsonMgr.readJsonString("user").contains("小明"))
        // A null value or an empty file name is refused with false. A missing file reads back as
        // null from readJsonData and as "" from readJsonString.
        assertFalse(JsonMgr.writeData(null, "user"))
        assertFalse(JsonMgr.writeData("x", ""))
        assertNull(JsonMgr.readJsonData("missing", JsonObject::class.java))
        assertEquals("", JsonMgr.readJsonString("missing"))

        SerializableUtils.inputSerializableFile(LoginEntity(), "login")
        assertTrue(SerializableUtils.readSerializableFile("login") is LoginEntity)
        SerializableUtils.delSerializableFile("login")
        assertNull(SerializableUtils.readSerializableFile("login"))
    }

    @Test
    fun preferencesKeepEachType() {
        PreferencesUtil.saveValue("n", 3)
        PreferencesUtil.saveValue("t", 5L)
        PreferencesUtil.saveValue("s", "a")
        PreferencesUtil.saveValue("f", 1.5f)
        assertEquals(3, PreferencesUtil.getInt("n"))
        assertEquals(5L, PreferencesUtil.getLong("t"))
        assertEquals("a", PreferencesUtil.getString("s"))
        assertEquals(1.5f, PreferencesUtil.getFloat("f"), 0f)
        PreferencesUtil.remove("s")
        assertEquals("none", PreferencesUtil.getString("s", "none"))
        // A List is not one of the supported types, so both saving and reading with a list default
        // throw.
        assertTrue(runCatching { PreferencesUtil.saveValue("l", listOf(1)) }.isFailure)
        assertTrue(runCatching { PreferencesUtil.getValue("l", listOf(1)) }.isFailure)
    }

    @Test
    fun marketOpensTheAppsPage() {
        // Builds an ACTION_VIEW intent on the market details URI for the package, aimed at the
        // given market app; empty arguments start no activity.
        MarketUtils().launchAppDetail(app, "com.welrerel.picture", "com.xiaomi.market")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("market://details?id=com.welrerel.picture", intent.dataString)
        assertEquals("com.xiaomi.market", intent.`package`)
        MarketUtils().launchAppDetail(app, "", "")
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
