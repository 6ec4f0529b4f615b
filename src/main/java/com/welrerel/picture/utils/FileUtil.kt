/*
 * Manages the app's download folder under external DCIM storage. downloadFile fetches a URL
 * asynchronously with OkHttp, streams the body to a path and reports the result through
 * DownloadCallBack. The timestamp helpers produce the file names for such paths. indexFile and
 * share hand a saved file to the media scanner, and share then opens a send chooser. The remaining
 * helpers split paths, test for CJK characters and delete the folder's files.
 */
package com.welrerel.picture.utils

import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.dotools.umlibrary.UMPostUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.BufferedSink
import okio.buffer
import okio.sink
import java.io.File
import java.io.IOException
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

object FileUtil {

    /**
     * Computed once, when the object is first used; it ends with a separator so a file name can be
     * appended directly.
     */
    val jiaoFuPATH = Environment.getExternalStorageDirectory().path +
            File.separator + "DCIM" + File.separator + "jiaofu" + File.separator


    fun initJiaoFuDir() {
        creatDirectory(jiaoFuPATH)
    }


    /**
     * mkdirs also creates missing parents; an existing path, even a plain file, is left untouched.
     */
    fun creatDirectory(path: String) {
        val file = File(path)
        if (!file.exists()) {
            file.mkdirs()
        }
    }

    fun fileIsExist(path: String): Boolean {
        val file = File(path)
        return file.exists()
    }

    fun getNewImgName(): String {
        // Names have one-second resolution, so two calls within the same second return the same
        // name.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
        val time = simpleDateFormat.format(Date())
        val stringBuffer = StringBuffer()
        stringBuffer.append(time).append(".png")
        return stringBuffer.toString()
    }

    fun getNewGifName(): String {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
        val time = simpleDateFormat.format(Date())
        val stringBuffer = StringBuffer()
        stringBuffer.append(time).append(".gif")
        return stringBuffer.toString()
    }

    fun getNewVideoName(): String {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
        val time = simpleDateFormat.format(Date())
        val stringBuffer = StringBuffer()
        stringBuffer.append(time).append(".mp4")
        return stringBuffer.toString()
    }

    /**
     * Returns at once; the request runs on an OkHttp worker thread and the callback is invoked
     * there, not on the main thread, so callers must switch threads before touching views. The
     * folder is created first, but path is written exactly as given.
     */
    fun downloadFile(url: String, path: String, callback: DownloadCallBack?) {

        initJiaoFuDir()

        val startTime = System.currentTimeMillis()

        Log.i("DOWNLOAD", "startTime=" + startTime)

        val request = Request.Builder().url(url).build()

        OkHttpClient().newCall(request).enqueue(object : Callback {

            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                callback?.failure()
            }

            override fun onResponse(call: Call, response: Response) {
                var sink: BufferedSink? = null
                try {
                    // An error status is reported through failure before any file is opened.
                    if (!response.isSuccessful) throw IOException("HTTP " + response.code)
                    sink = File(path).sink().buffer()
                    // A response with no body throws here and is reported through failure.
                    sink.writeAll(response.body!!.source())
                    sink.close()
                    callback?.success()
                    Log.i("DOWNLOAD", "totalTime=" + (System.currentTimeMillis() - startTime))
                } catch (e: Exception) {
                    e.printStackTrace()
                    callback?.failure()
                } finally {
                    // Closes the file and releases the connection on every path, including a
                    // failure partway through writing.
                    if (sink != null) sink.close()
                    response.close()
                }

            }
        })
    }

    /**
     * Picks the largest binary unit below the size and prints two decimals: 1536 is under 1048576,
     * so 1536/1024 = 1.5 gives 1.50KB, while 0 gives 0B.
     */
    private fun toFileSize(fileS: Long): String {
        val df = DecimalFormat("#.00")
        val fileSizeString: String
        when {
            fileS == 0L -> fileSizeString = "0B"
            fileS < 1024 -> fileSizeString = df.format(fileS.toDouble()) + "B"
            fileS < 1048576 -> fileSizeString = df.format(fileS.toDouble() / 1024) + "KB"
            fileS < 1073741824 -> fileSizeString = df.format(fileS.toDouble() / 1048576) + "MB"
            else -> fileSizeString = df.format(fileS.toDouble() / 1073741824) + "GB"
        }
        return fileSizeString
    }

    /**
     * Cuts at the last dot, so archive.tar.gz gives archive.tar; a name with no dot is returned
     * unchanged, and null or empty input comes back as is.
     */
    private fun getFileNameNoEx(filename: String?): String? {
        if (filename != null && filename.isNotEmpty()) {
            val dot = filename.lastIndexOf('.')
            return if (dot > -1 && dot < filename.length) {
                filename.substring(0, dot)
            } else filename
        }
        return filename
    }


    /**
     * 为了让系统更新文件的媒体库
     */
    fun indexFile(context: Context, fileName: String) {
        if (TextUtils.isEmpty(fileName)) {
            return
        }
        val list = ArrayList<String>()
        list.add(fileName)
        // The scan runs asynchronously and its completion callback is ignored.
        MediaScannerConnection.scanFile(context, list.toTypedArray(), null) { _, _ ->
            // Doesn't matter.
        }
    }


    /**
     * Logs a share event, then starts a chooser with FLAG_ACTIVITY_NEW_TASK so that a non-Activity
     * context can launch it; exceptions thrown within this call show a short toast.
     */
    fun share(context: Context, path: String, isVideo: Boolean) {
        try {
            val share = Intent(Intent.ACTION_SEND)
            share.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            if (isVideo) {
                share.type = "video/*"
                UMPostUtils.onEvent(context, "my_video_share")
            } else {
                share.type = "image/*"
                UMPostUtils.onEvent(context, "my_photo_share")
            }
            // From Android N a file URI can't be handed to other apps, so the file is scanned to
            // get a media content URI, and the chooser starts only when the scan completes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Declared before construction so the client callbacks can reach it; they run
                // after connect, when it is already assigned.
                var mediaScannerConnection: MediaScannerConnection? = null
                mediaScannerConnection = MediaScannerConnection(context, object : MediaScannerConnection.MediaScannerConnectionClient {
                    override fun onMediaScannerConnected() {
                        mediaScannerConnection!!.scanFile(path, null)
                    }

                    override fun onScanCompleted(scannedPath: String?, uri: Uri?) {
                        share.putExtra(Intent.EXTRA_STREAM, uri)
                        context.startActivity(Intent.createChooser(share, "分享到"))
                        mediaScannerConnection!!.disconnect()
                    }
                })
                mediaScannerConnection.connect()
                // Set after connect, relying on the scan finishing later so the flag is already on
                // the intent when onScanCompleted starts the chooser.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(java.io.File(path)))
                context.startActivity(Intent.createChooser(share, "分享到"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 判断字符串是否包含中文
     */
    fun hasChineseByRange(str: String?): Boolean {
        if (str == null) {
            return false
        }
        for (i in 0 until str.length) {
            // Checks each char against U+4E00..U+9FBF in the CJK Unified Ideographs block;
            // characters outside it, such as Chinese punctuation, don't count.
            if (str[i] in '\u4e00'..'\u9fbf') {
                return true
            }
        }
        return false
    }

    fun getFileNameByPath(path: String): String {
        // For /a/b/c.png this returns c.png; with no slash, lastIndexOf gives -1, so the whole
        // string is returned.
        return path.substring(path.lastIndexOf("/") + 1)
    }

    fun getFileBasePathByPath(path: String): String {
        // For /a/b/c.png this returns /a/b/ with the trailing slash; with no slash it returns an
        // empty string.
        return path.substring(0, path.lastIndexOf("/") + 1)
    }

    /**
     * Deletes the files downloaded into jiaoFuPATH, so the next query downloads them again.
     */
    fun clearCache() {
        // listFiles returns null when the folder is missing, so nothing happens; only direct
        // children are deleted, and a non-empty subfolder stays because delete fails on it.
        File(jiaoFuPATH).listFiles()?.forEach { it.delete() }
    }

    /**
     * success is called after the whole body is written; failure follows network errors, a
     * non-success HTTP status, a missing body or a write error.
     */
    interface DownloadCallBack {
        fun failure()
        fun success()
    }

}
