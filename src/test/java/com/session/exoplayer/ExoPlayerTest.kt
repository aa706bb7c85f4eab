/*
 * Plays a post's video and opens it full screen. The post 5 answer holds one mp4 file. After the
 * post opens and 500 ms pass, `find` locates the UIVideoPlayerLazy in the view tree. The test
 * checks that it plays with its preview hidden, then clicks it and checks that the full-screen
 * player is current and that a position is stored under the video's url.
 */
package com.session.exoplayer

import android.view.View
import android.view.ViewGroup
import com.session.AppHarness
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
    fun postVideoPlaysAndOpensFullScreen() {
        val video = "https://cdn.example/v/1.mp4"
        // One video file in group 1.
        app.backend.put("posts/5", """{"id": 5, "title": "Trip", "files": [{"src": "$video", "type": "video/mp4", "group": 1}]}""")
        app.start(token = "t")
        app.open("/post/5")
        // Gives the player 500 ms to start.
        app.idle(500)
        val player = find(app.screen!!)!!
        // On screen: it plays, and its preview is gone.
        assertTrue(player.mPlayerView.player!!.isPlaying)
        assertEquals(View.GONE, player.getUiPreview().visibility)

        // A tap opens the full-screen player, from the position the post's player keeps for it.
        player.performClick()
        app.idle()
        // `mapPositions` is keyed by the video url.
        assertTrue(VideoPlayerActivity.mapPositions.containsKey(video))
        assertEquals(video, (app.activity as VideoPlayerActivity).intent.dataString)
    }

    /**
     * Depth-first, in child order: returns the view itself when it is a UIVideoPlayerLazy,
     * otherwise the first match among its children, or null.
     */
    private fun find(view: View): UIVideoPlayerLazy? = view as? UIVideoPlayerLazy
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
}
