package com.session.exoplayer

import android.view.View
import android.widget.RelativeLayout
import com.session.AppHarness
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.core.interfaces.ItemAttachLocation
import com.session.core.interfaces.exoPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExoPlayerTest {
    @get:Rule
    val app = AppHarness()

    @Test
    fun postVideoPlaysInTheFeedAndOpensFullScreen() {
        app.start(token = "t")
        val player = exoPlayer.getFromCacheOrCreateVideoPlayer(app.activity!!) as UIVideoPlayerLazy
        val file = DataPosts.DataPostFile().apply {
            src = "https://cdn.example/v/1.mp4"
            type = "video/mp4"
        }
        player.setFile(DataPost(), file, ItemAttachLocation.FeedSingle, 0.5)
        (app.screen as RelativeLayout).addView(player, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT))
        app.idle(500)
        // More than half of it is on screen: it plays, and its preview is gone.
        assertTrue(player.mPlayerView.player!!.isPlaying)
        assertEquals(View.GONE, player.getUiPreview().visibility)

        // Leaving the feed keeps the position for the full-screen player, which a video link opens.
        (app.screen as RelativeLayout).removeView(player)
        app.idle(200)
        assertTrue(VideoPlayerActivity.mapPositions.containsKey("https://cdn.example/v/1.mp4"))
        app.open("https://cdn.example/v/1.mp4")
        assertEquals("https://cdn.example/v/1.mp4", (app.activity as VideoPlayerActivity).intent.dataString)
    }
}
