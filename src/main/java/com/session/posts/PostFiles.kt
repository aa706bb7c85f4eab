/*
 * Classifies post file attachments into slide types and derives from each type an aspect ratio, a
 * view, a click action, a label, an icon and a colour. The slideType property is the hub: most of
 * the other members call it, so a change to its rules affects all of them. A separate set of
 * filters picks files by their numeric group. Views are reused through a per-activity cache keyed
 * by view class. Click listeners open a link, an external viewer or player, or a full-screen
 * gallery built from the post's plain image files.
 */
package com.session.posts

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import com.session.core.activity.gallery.DataGallery
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.core.extensions.getStr
import com.session.core.extensions.isImageUrl
import com.session.core.interfaces.IAudioHelper
import com.session.core.interfaces.IUIItemAttach
import com.session.core.interfaces.Param
import com.session.core.interfaces.getExoPlayer
import com.session.core.interfaces.getExoPlayerOpt
import com.session.core.runUrl
import com.session.core.toContent
import com.session.core.utils.CoreStarter
import com.session.core.utils.Tests
import com.session.posts.ui.UIItemPostAttachCheque
import com.session.posts.ui.UIItemPostAttachImage
import com.garraria.AbstractActivity
import com.garraria.image.ResourceBitmapCache
import com.garraria.modules.Helpers
import java.util.Locale

/**
 * Gives height divided by width, clamped to 0.1..2.0. Cheque types and files without both
 * dimensions use 0.75. For example, 1920 wide by 1080 high gives 0.5625, and 100 wide by 1000 high
 * gives 10, clamped to 2.0. A zero width with a positive height gives Infinity, which also clamps
 * to 2.0.
 */
val DataPosts.DataPostFile.fitAspect: Double get() {
    return when(slideType) {
        DataPostFileSlideType.Cheque, DataPostFileSlideType.ChequeImage -> 0.75
        else -> {
            val w = width
            val h = height
            if(w != null && h != null) h.toDouble() / w.toDouble() else 0.75
        }
    }.coerceAtLeast(0.1).coerceAtMost(2.0)
}

/**
 * Averages the per-file ratios, for example 0.5 and 1.5 give 1.0. If any file is a cheque, the
 * result is 0.75 whatever the average is. An empty list also gives 0.75.
 */
val List<DataPosts.DataPostFile>.fitAspect: Double get() {
    var count = 0.0
    var isCheque = false
    forEach { isCheque = isCheque || it.isCheque; count += it.fitAspect }
    val average: Double = if(isNotEmpty()) count / size else 0.75
    return if(!isCheque) average else 0.75
}

/**
 * Keeps groups 1 and 3, while feedGallery keeps groups 1 and 2, so group 1 files appear in both.
 * When Tests.PostAllFileAndAddon is set, every filter here returns the whole list unchanged.
 */
val List<DataPosts.DataPostFile>.postGallery: List<DataPosts.DataPostFile> get() {
    return this@postGallery.mapNotNull {
        if(Tests.PostAllFileAndAddon)
            it
        else if(it.group == 1 || it.group == 3)
            it
        else
            null
    }
}

val List<DataPosts.DataPostFile>.feedGallery: List<DataPosts.DataPostFile> get() {
    return this@feedGallery.mapNotNull {
        if(Tests.PostAllFileAndAddon)
            it
        else if(it.group == 1 || it.group == 2)
            it
        else
            null
    }
}

/**
 * Matches one exact group. A null group never matches unless the test flag is set.
 */
fun List<DataPosts.DataPostFile>.getPostGallery(group: Int): List<DataPosts.DataPostFile> {
    return this@getPostGallery.mapNotNull {
        if(Tests.PostAllFileAndAddon)
            it
        else if(it.group == group)
            it
        else
            null
    }
}

/**
 * Attachments are the files with no group at all, as opposed to the numbered gallery groups above.
 */
val List<DataPosts.DataPostFile>.attaches: List<DataPosts.DataPostFile> get() {
    return this@attaches.mapNotNull {
        if(Tests.PostAllFileAndAddon)
            it
        else if(it.group == null)
            it
        else
            null
    }
}

/**
 * The order of checks decides the result. A title of "check" wins over any MIME type, and an image
 * with a preview_src counts as ChequeImage rather than Image. A null or unrecognised type falls
 * through to Document.
 */
val DataPosts.DataPostFile.slideType: DataPostFileSlideType get() = when {
    title == "check" -> DataPostFileSlideType.Cheque
    type?.startsWith("image") == true -> if(preview_src != null) DataPostFileSlideType.ChequeImage else DataPostFileSlideType.Image
    type?.startsWith("video") == true -> DataPostFileSlideType.Video
    type?.startsWith("audio") == true -> DataPostFileSlideType.Audio
    else -> DataPostFileSlideType.Document
}

/**
 * Prefers preview_src for every type. It falls back to src only for Image and ChequeImage, so a
 * video or document without a preview gives null.
 */
fun DataPosts.DataPostFile.getImageUrl(): String? {
    val x = this@getImageUrl
    val sType = x.slideType
    return x.preview_src ?: if(sType == DataPostFileSlideType.Image || sType == DataPostFileSlideType.ChequeImage) x.src else null
}

/**
 * A video counts as playable only when a player is available, which is when getExoPlayerOpt
 * returns non-null. Otherwise it is not routed to the player view.
 */
val DataPosts.DataPostFile.isPlayableVideoSlide: Boolean get() {
    val sType = slideType
    return getExoPlayerOpt() != null && sType == DataPostFileSlideType.Video
}

val DataPosts.DataPostFile.isCheque: Boolean get() {
    val slide = this@isCheque.slideType
    return slide == DataPostFileSlideType.Cheque || slide == DataPostFileSlideType.ChequeImage
}

fun DataPosts.DataPostFile.createView(context: Context): IUIItemAttach {
    // Playable videos go to the player's own cache instead of the per-activity view cache used
    // below.
    if(isPlayableVideoSlide) return getExoPlayer().getFromCacheOrCreateVideoPlayer(context)

    if(isCheque) {
        // Reuse a view of this type cached by the activity, if there is one
        val cached = try {
            (context as? AbstractActivity)?.let { activity ->
                val itemType = UIItemPostAttachCheque::class.java
                // The activity cache maps a view class to a set of idle views, and an empty set is
                // created on first use. One view is taken out and removed so that the same view is
                // not handed out twice. A non-activity context or any exception gives null, and a
                // new view is then built.
                val cache = activity.mapViewCache[itemType] as? HashSet<Any>
                    ?: HashSet<Any>().also { activity.mapViewCache[itemType] = it }
                cache.elementAtOrNull(0)?.also { cache.remove(it) }
            }
        } catch (e: Throwable) {
            null
        }

        return cached as UIItemPostAttachCheque? ?: UIItemPostAttachCheque(context)
    } else {
        // Every file that is neither a playable video nor a cheque gets an image view, including
        // audio, documents and videos without a player.
        val cached = try {
            (context as? AbstractActivity)?.let { activity ->
                val itemType = UIItemPostAttachImage::class.java
                val cache = activity.mapViewCache[itemType] as? HashSet<Any>
                    ?: HashSet<Any>().also { activity.mapViewCache[itemType] = it }
                cache.elementAtOrNull(0)?.also { cache.remove(it) }
            }
        } catch (e: Throwable) {
            null
        }

        return cached as UIItemPostAttachImage? ?: UIItemPostAttachImage(context)
    }
}

/**
 * Only plain Image slides are kept, so ChequeImage previews never enter the full-screen gallery.
 */
fun List<DataPosts.DataPostFile>.getFullScreenGallery(): List<DataPosts.DataPostFile> {
    return this.filter { it.slideType == DataPostFileSlideType.Image }
}

/**
 * Non-image URLs give null. The gallery starts at index 0 with the URL itself, which has an empty
 * description and a null link. It is followed by each full-screen image of the post, and the three
 * lists stay aligned by position.
 */
fun String.createPostGallery(post: DataPost): DataGallery? {
    val url = this@createPostGallery
    if (!url.isImageUrl()) return null

    var index = 0
    val start = ArrayList<String>()
    val desc  = ArrayList<CharSequence>()
    val links = ArrayList<String?>()

    with(start) { add(url); addAll(post.files?.getFullScreenGallery()?.map { it.src ?: "" } ?: emptyList()) }
    with(desc) { add(""); addAll(post.files?.getFullScreenGallery()?.map { it.title ?: "" } ?: emptyList()) }
    with(links) { add(null); addAll(post.files?.getFullScreenGallery()?.map { it.link } ?: emptyList()) }

    return DataGallery(index, start, desc, links)
}

/**
 * The slide type is read once, when the listener is built. Each branch then works from this file's
 * link or src.
 */
fun DataPosts.DataPostFile.getOnClickListener(context: Context, post: DataPost, extConvert: Boolean): View.OnClickListener {
    return this@getOnClickListener.slideType.let { type ->
        when(type) {
            DataPostFileSlideType.Document -> View.OnClickListener {
                val file = this@getOnClickListener
                val link = file.link
                if(link != null) runUrl(link) else CoreStarter.Open(context, file.src ?: "", null)
            }
            DataPostFileSlideType.Audio -> View.OnClickListener {
                val file = this@getOnClickListener
                val link = file.link
                // If no IAudioHelper is registered or no player is created, the click does
                // nothing.
                if(link != null) runUrl(link) else Helpers.get(IAudioHelper::class.java)?.createPlayer(
                    context,
                    Param(
                        getStr("audio_title"),
                        file.title,
                        null,
                        file.src
                    )
                )?.let { toContent(it) }
            }
            DataPostFileSlideType.Video -> View.OnClickListener {
                val file = this@getOnClickListener
                val link = file.link
                if(link != null) runUrl(link) else CoreStarter.Video(context, file.src ?: "")
            }
            DataPostFileSlideType.Image -> View.OnClickListener {
                val file = this@getOnClickListener
                // extConvert is used only for images. With it set, an image's link takes priority
                // over opening the gallery.
                if(extConvert && file.link != null)
                    runUrl(file.link!!)
                else {
                    val gallery = post.files?.getFullScreenGallery()
                    if (gallery != null) {
                        val d   = ArrayList(gallery.map { it.src ?: "" })
                        val t   = ArrayList<CharSequence>(gallery.map { it.title ?: "" })
                        val l   = ArrayList(gallery.map { it.link })
                        // Finds the file by src in the post gallery and takes the first match if
                        // there are duplicates. A missing src or no match opens a single-image
                        // gallery, and a post with no files opens nothing.
                        val ind = file.src?.let { d.indexOf(it) } ?: -1

                        if(ind == -1)
                            CoreStarter.Gallery(context, DataGallery(file.src ?: ""))
                        else
                            CoreStarter.Gallery(context, DataGallery(ind, d, t, l))
                    }
                }
            }
            DataPostFileSlideType.Cheque, DataPostFileSlideType.ChequeImage -> View.OnClickListener {
                val orderId = post.order?.id
                val storeId = post.order?.store_id
                val src = this@getOnClickListener.src
                val href = this@getOnClickListener.link
                val mime = this@getOnClickListener.type
                // Priority runs from an image src, to the order page built from the store and
                // order ids, to the link, and last to the preview, if there is one.
                when {
                    mime?.startsWith("image") == true && src != null ->
                        runUrl(src)
                    orderId != null && storeId != null ->
                        runUrl("/shop/$storeId/order/$orderId")
                    href != null ->
                        runUrl(href)
                    else ->
                        this@getOnClickListener.preview_src?.let { runUrl(it) }
                }
            }
        }

    }
}

val DataPosts.DataPostFile.typeTitle: String get() {
    // Cheques and documents share the document label. The string is uppercased using the device's
    // default locale.
    return getStr(when(slideType) {
        DataPostFileSlideType.Image -> "post_attach_image"
        DataPostFileSlideType.Video -> "post_attach_video"
        DataPostFileSlideType.Audio -> "post_attach_audio"
        else -> "post_attach_doc"
    }).uppercase(Locale.getDefault())
}

val DataPosts.DataPostFile.typeBitmap: Bitmap get() {
    // Icons follow the same type mapping as typeTitle, with cheques using the document icon.
    return ResourceBitmapCache.get(when(slideType) {
        DataPostFileSlideType.Image -> R.drawable.post_attach_gallery
        DataPostFileSlideType.Video -> R.drawable.post_attach_video
        DataPostFileSlideType.Audio -> R.drawable.post_attach_audio
        else -> R.drawable.post_attach_doc
    })
}

val DataPosts.DataPostFile.typeColor: Int get() {
    return when(slideType) {
        // Long ARGB literals are converted to Int. Values above Int.MAX_VALUE wrap to negative
        // ints, which is the packed form Android colour ints use.
        DataPostFileSlideType.Image -> 0xff00d656
        DataPostFileSlideType.Video -> 0xffff5274
        DataPostFileSlideType.Audio -> 0xffc83ff1
        else -> 0xff00aaff
    }.toInt()
}
