package com.session.exoplayer

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.Keep
import com.session.core.interfaces.BaseUIVideoPlayer
import com.session.core.interfaces.IExoPlayerHelper
import com.garraria.AbstractActivity
import com.garraria.modules.IModuleLoader

/**
 * The video players: feed players (UIVideoPlayerLazy) and the full-screen player
 * (VideoPlayerActivity).
 */
@Keep
class ModuleLoader : IModuleLoader(), IExoPlayerHelper {

    override val name: String
        get() = "exoplayer"

    override fun createVideoPlayer(context: Context): BaseUIVideoPlayer = UIVideoPlayerLazy(context)

    /** Takes a player out of the activity's pool of detached views, so it is never handed out twice. */
    override fun getFromCacheOrCreateVideoPlayer(context: Context): BaseUIVideoPlayer {
        @Suppress("UNCHECKED_CAST")
        val cache = (context as? AbstractActivity)?.mapViewCache?.get(UIVideoPlayerLazy::class.java) as? HashSet<Any>
        val cached = cache?.firstOrNull { it is UIVideoPlayerLazy && it.parent == null } as? UIVideoPlayerLazy
        if (cached != null) {
            cache.remove(cached)
            return cached
        }
        return createVideoPlayer(context)
    }

    override fun playVideo(context: Context, url: String): Intent? {
        val intent = Intent(context, VideoPlayerActivity::class.java).setData(Uri.parse(url))
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        return intent
    }
}
