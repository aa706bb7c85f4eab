package com.session.posts.ui.edit

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.session.core.components.setRequest
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.core.extensions.Args
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.interfaces.IPostsHelper
import com.session.core.ui.UIEditor
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUILinear
import com.session.core.ui.shell.nav.requestBack
import com.session.core.utils.DateFormats
import com.session.core.utils.PickFileHelper
import com.session.core.utils.PickFileParamsBuilder
import com.session.core.utils.pickFile
import com.session.posts.api.PostsApi
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.ToastHelper
import com.garraria.image.ImageLoader
import com.garraria.image.LoaderImageView
import com.garraria.modules.Helpers
import com.garraria.shorts.LPL
import com.garraria.updater.ResponseProviders
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

/**
 * The editor of a post: its title, text blocks, media (photos and videos) and, for a calendar
 * post, its period. [mode] is ModeCreate (a new post; [id]: its community or null), ModeEdit
 * ([id]: the post) or ModeCalendar (a new post of the calendar). Publishing checks that the post
 * is not empty (and that a calendar post has its start), then saves it to the server and goes
 * back.
 */
@SuppressLint("ViewConstructor")
class UIScreenCreatePost(context: Context, private val mode: Int, private val id: Int?) : BaseScreen(context) {

    companion object {
        const val ModeCreate = 1
        const val ModeEdit = 2
        const val ModeCalendar = 3
    }

    private val titleView = PostTitleView(context)
    private val blocks = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private val mediaList = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
    private val media = ArrayList<MediaItem>()
    /** The files of the post being edited, sent back as they were. */
    private var files: List<DataPosts.DataPostFile> = emptyList()
    private val period = UIPeriodSelector(context).apply {
        setPadding(Dimens.d16, 0, Dimens.d16, 0)
        visibility = if (mode == ModeCalendar) View.VISIBLE else View.GONE
    }
    private var focusedEditor: UIEditor? = null

    /** Where a new text block goes: after the block holding the cursor, else at the end. */
    private var insertIndex = 0

    init {
        setBackgroundColor(0xFFFFFFFF.toInt())
        getUILinear().apply {
            addView(titleView, LPL.createMW().get())
            addView(blocks, LPL.createMW().get())
            addView(mediaList, LPL.createMW().margins(Dimens.d16, Dimens.d10, Dimens.d16, 0).get())
            addView(period, LPL.createMW().get())
            addView(LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                addView(createAction("post_add_text") { addTextBlock(insertIndex, "") }, LPL.createWrap().get())
                addView(createAction("post_add_media") { pickMedia() }, LPL.createWrap().get())
            }, LPL.createMW().get())
        }
        addTextBlock(0, "")
        getUIButton().apply {
            setText(getStr("publish"))
            setOnClickListener { publish() }
        }
        if (mode == ModeEdit && id != null) {
            setRequest(PostsApi.post, Args(id)) { fill(it) }.setShowCacheUntilProgress(true)
        }
    }

    override fun getTitle(): CharSequence = getStr(if (mode == ModeEdit) "post_edit_title" else "post_create_title")

    override fun getInAppUrl(): String = when {
        mode == ModeEdit -> "/post/edit/$id"
        mode == ModeCreate && id != null -> "/post/add/$id"
        else -> "/post/add"
    }

    private fun createAction(key: String, action: () -> Unit) = TextView(context).apply {
        Paints.SetText(this, "OpenSans-SemiBold.ttf", 14, 0xFF00AAFF.toInt())
        setPadding(Dimens.d16, Dimens.d12, Dimens.d16, Dimens.d12)
        text = getStr(key)
        click { action() }
    }

    private fun addTextBlock(index: Int, text: String) {
        val block = TextBlockView(context)
        block.editNextTextBlock.setText(text)
        blocks.addView(block, index.coerceIn(0, blocks.childCount), LPL.createMW().get())
        updateCursorState()
    }

    private fun textBlocks(): List<String> = (0 until blocks.childCount)
        .mapNotNull { (blocks.getChildAt(it) as? TextBlockView)?.editNextTextBlock?.text?.toString()?.trim() }
        .filter { it.isNotEmpty() }

    /** Called by a text block when it gains (the editor) or loses (null) the focus. */
    fun setFocusedEditor(editor: UIEditor?) {
        focusedEditor = editor
        updateCursorState()
    }

    /** Called on each move of the cursor in a text block. */
    fun updateCursorState() {
        val block = focusedEditor?.parent as? View
        val index = block?.let { blocks.indexOfChild(it) } ?: -1
        insertIndex = if (index >= 0) index + 1 else blocks.childCount
    }

    private fun pickMedia() {
        pickFile(PickFileParamsBuilder.scaledImage().video().resultFile { file ->
            file ?: return@resultFile
            PickFileHelper.uploadPickedFile(file) { result ->
                val url = result.url
                if (url == null) ToastHelper.show(result.error ?: getStr("error"))
                else addMedia(MediaItem(url, previewUrl = result.preview))
            }
        })
    }

    /** Shows [item]; a new one (not a file the post had) is sent with the post. */
    private fun addMedia(item: MediaItem, isNew: Boolean = true) {
        if (isNew) media.add(item)
        mediaList.addView(LoaderImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            setBackgroundColor(0xFFF5FAFF.toInt())
            ImageLoader.Load(this, item.previewUrl ?: item.url)
        }, LPL.create(Dimens.d80, Dimens.d80).marginRight(Dimens.d8).get())
    }

    private fun fill(post: DataPost) {
        titleView.editPostTitle.setText(post.title ?: "")
        blocks.removeAllViews()
        val texts = post.description?.split("\n\n")?.filter { it.isNotBlank() }.orEmpty()
        (texts.ifEmpty { listOf("") }).forEach { addTextBlock(blocks.childCount, it) }
        media.clear()
        mediaList.removeAllViews()
        files = post.files.orEmpty()
        files.filter { it.group != null && it.src != null }.forEach {
            addMedia(MediaItem(it.src!!, it.title, previewUrl = if (it.type?.startsWith("video") == true) it.preview_src else null), false)
        }
        if (post.calendar_date_from != null || post.calendar_date_to != null) {
            period.visibility = View.VISIBLE
            period.setData(post.calendar_date_from, post.calendar_date_to)
        }
    }

    private fun publish() {
        val title = titleView.editPostTitle.text?.toString()?.trim().orEmpty()
        val texts = textBlocks()
        if (title.isEmpty() && texts.isEmpty() && media.isEmpty() && files.isEmpty()) {
            titleView.editPostTitle.error = getStr("post_empty")
            return
        }
        val withPeriod = period.visibility == View.VISIBLE
        if (withPeriod && period.dateFrom == null) {
            period.spinnerDateFrom.editor.error = getStr("post_period_empty")
            return
        }
        val body = JSONObject()
            .put("title", title)
            .put("description", texts.joinToString("\n\n"))
            .put("files", JSONArray(files.map { file ->
                // each field of the file by its name, as the answer gave it
                JSONObject().apply { file.javaClass.declaredFields.forEach { it.isAccessible = true; put(it.name, it.get(file)) } }
            } + media.map {
                JSONObject()
                    .put("src", it.url)
                    .put("title", it.description)
                    .put("type", if (it.isVideo) "video" else "image")
                    .put("preview_src", it.previewUrl)
                    .put("group", 1)
            }))
        if (mode == ModeCreate && id != null) body.put("community_id", id)
        if (withPeriod) {
            body.put("calendar_date_from", period.dateFrom?.let { format(it) })
            body.put("calendar_date_to", period.dateTo?.let { format(it) })
        }
        val request = if (mode == ModeEdit) PostsApi.postEdit else PostsApi.postCreate
        val args = if (mode == ModeEdit) Args(id, body.toString()) else Args(body.toString())
        getUIButton().isEnabled = false
        request.SendWithCallback({ response ->
            getUIButton().isEnabled = true
            if (response.isOk) {
                if (mode == ModeEdit && id != null) PostsApi.post.clearCacheData(id)
                Helpers.get(IPostsHelper::class.java)?.requestPosts()
                requestBack()
            } else {
                ToastHelper.show(ResponseProviders.getResponseText(response) ?: response.data?.error ?: getStr("error"))
            }
        }, *args)
    }

    private fun format(date: Date): String = synchronized(DateFormats.Time) { DateFormats.Time.format(date) }
}
