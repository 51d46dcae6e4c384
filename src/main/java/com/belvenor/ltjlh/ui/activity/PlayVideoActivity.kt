/*
 * Plays the extra's path in a VideoView with a MediaController anchored to it; a missing or empty
 * path only shows a toast and nothing starts.
 */
package com.belvenor.ltjlh.ui.activity

import android.widget.MediaController
import android.widget.VideoView
import com.belvenor.ltjlh.R
import com.belvenor.ltjlh.base.BaseActivity
import com.belvenor.ltjlh.utils.toast

/**
 * Plays the video whose path is the "url" extra.
 */
class PlayVideoActivity : BaseActivity() {

    private var url: String? = null

    override fun layoutId(): Int {
        return R.layout.activity_play_video
    }

    override fun initData() {
        url = intent?.getStringExtra("url")
    }

    override fun initView() {
        setTop("视频播放")
    }

    override fun start() {
        val path = url
        if (path.isNullOrEmpty()) {
            toast(this, "视频不存在")
            return
        }
        val videoView = findViewById<VideoView>(R.id.video_view)!!
        val controller = MediaController(this)
        controller.setAnchorView(videoView)
        videoView.setMediaController(controller)
        videoView.setVideoPath(path)
        // Returning true marks the error handled, so only this toast appears, not the VideoView's
        // own error dialog.
        videoView.setOnErrorListener { _, _, _ ->
            toast(this, "无法播放该视频")
            true
        }
        videoView.start()
    }

    override fun onDestroy() {
        // Stops playback and releases the player before the activity goes; the ?. covers an absent
        // view.
        findViewById<VideoView>(R.id.video_view)?.stopPlayback()
        super.onDestroy()
    }
}
