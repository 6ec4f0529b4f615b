/*
 * Plays one video URL from the intent and, when it completes, the next one in videoUrlList. play()
 * checks the isfree extra and App.sIsVip on every call, so a TryMaskDialog retry starts playback
 * once the flag has become true. videoIndex is the position of videoUrl within videoUrlList, and
 * playNext steps from it.
 */
package com.welrerel.picture.ui.play

import android.net.Uri
import android.os.Bundle
import android.widget.VideoView
import com.welrerel.picture.App
import com.welrerel.picture.R
import com.welrerel.picture.dialog.TryMaskDialog
import com.welrerel.picture.ui.BaseActivity

/**
 * 播放页: a free video or a VIP user plays; anyone else gets TryMaskDialog. On completion it goes
 * on to the next url of videoUrlList.
 */
class PlayerActivity : BaseActivity() {
    private var videoUrl: String? = null
    private var videoIndex = 0
    private var isFree = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        videoUrl = intent.getStringExtra("videoUrl")
        // The extra keys are lowercase: videoindex and isfree. A missing index means position 0.
        videoIndex = intent.getIntExtra("videoindex", 0)
        isFree = intent.getBooleanExtra("isfree", false)
        val videoView = findViewById<VideoView>(R.id.video_view)
        videoView.setOnCompletionListener { playNext() }
        play()
    }

    private fun play() {
        if (!isFree && !App.sIsVip) {
            TryMaskDialog(this, object : TryMaskDialog.TryMaskListener {
                override fun retry() {
                    play()
                }
            }).show()
            return
        }
        val videoView = findViewById<VideoView>(R.id.video_view)
        videoView.setVideoURI(Uri.parse(videoUrl ?: ""))
        videoView.start()
    }

    private fun playNext() {
        val urls = intent.getStringArrayListExtra("videoUrlList") ?: return
        // Stops after the last URL. For example, with two URLs and index 1, 1 + 1 >= 2, so nothing
        // more plays.
        if (videoIndex + 1 >= urls.size) return
        videoIndex++
        videoUrl = urls[videoIndex]
        play()
    }
}
