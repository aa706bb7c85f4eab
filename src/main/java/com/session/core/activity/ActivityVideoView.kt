package com.session.core.activity

import android.graphics.Color
import android.os.Bundle
import android.widget.MediaController
import android.widget.RelativeLayout
import android.widget.VideoView
import com.session.core.ui.shell.UIShellIconBack
import com.garraria.Dimens
import com.garraria.Display

/**
 * Plays the video of the intent's data url full screen with the system controls.
 */
class ActivityVideoView : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri = intent.data
        if (uri == null) {
            finish()
            return
        }
        val root = RelativeLayout(this)
        root.setBackgroundColor(Color.BLACK)
        val video = VideoView(this)
        root.addView(video, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        })
        root.addView(UIShellIconBack(this).apply { setOnClickListener { finish() } },
            RelativeLayout.LayoutParams(UIShellIconBack.widthConst, Dimens.d50).apply { topMargin = Display.topPadding })
        setContentView(root)
        video.setMediaController(MediaController(this).also { it.setAnchorView(video) })
        video.setVideoURI(uri)
        video.setOnPreparedListener { video.start() }
    }
}
