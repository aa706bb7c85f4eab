/*
 * Renders one post as a feed item built from stacked rows, and also holds the shared like-action
 * dialog logic. Each time a post arrives through setData, actualizeData or changeData, the item
 * rebuilds its row list in order: title drawer, media (single file view or gallery), attachments,
 * headline, status, description, buyers and the like panel. Media and attachment views come from
 * the activity's per-class view cache where possible and go back to it in onRecycle, so setData
 * and onRecycle must alternate for each reuse. While attached to a window the item listens for
 * moderation events and redraws its status row when one arrives.
 */
package com.session.posts.ui

import android.content.Context
import android.view.View
import com.session.core.Events
import com.session.core.runUrl
import com.session.core.toContent
import com.session.core.api.SimpleRequestDynamic
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.click
import com.session.core.extensions.getDisplayWidth
import com.session.core.extensions.getStr
import com.session.core.extensions.getWithStickersMediaAndLinks
import com.session.core.extensions.json
import com.session.core.extensions.removeFromParent
import com.session.core.extensions.sendReferal
import com.session.core.interfaces.IModerateReceiptHelper
import com.session.core.interfaces.IUIItemAttach
import com.session.core.interfaces.ItemAttachLocation
import com.session.core.interfaces.ModerateReceiptStatus
import com.session.core.ui.UIItemSmall
import com.session.core.ui.UIItemSmall.DataItemSmall
import com.session.core.utils.Tests
import com.session.posts.api.PostsApi
import com.session.posts.createView
import com.session.posts.fitAspect
import com.session.posts.getAttaches
import com.session.posts.getFeedGallery
import com.session.posts.imageUrl
import com.session.posts.isCheque
import com.garraria.AbstractActivity
import com.garraria.CharsStyler
import com.garraria.Dimens
import com.garraria.EventsUtils
import com.garraria.image.ImageLoader
import com.garraria.modules.Helpers
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.ListVisualizer

class UIItemPost(context: Context) :
    UIItemSmall(context),
    EventsUtils.EventHandler,
    ListVisualizer.DataView<DataPost>,
    ListVisualizer.Actualizable<DataPost>,
    ListVisualizer.Changeable<DataPost> {

    companion object {
        /**
         * Built once, on first use. The "%0" and "%1" placeholders are filled from the Args passed
         * to showProgress: the member id first, then the company id.
         */
        private val requestGuarantor by lazy {
            SimpleRequestDynamic(
                "UIItemPostGuarantor",
                "users/guarantor",
                method = EMethod.Put,
                params = json()
                    .set("guarantor_code", "%0")
                    .set("company_id", "%1")
                    .set("is_subscribe", 0)
            )
        }

        /**
         * Shows a confirmation dialog only when the account's company id is not 5 and is_account
         * is explicitly false. A missing is_account flag is not false, so it falls through to the
         * rate-us event.
         */
        fun likeAction(context: Context, data: DataResultDynamic) {
            // Defaults to 0 when the path is absent. That is not 5, so a missing company still
            // enters the dialog branch if is_account is false.
            val companyId = data.getInteger(0, "order_company_account", "company", "id")
            if (companyId != 5 && data.getBoolean(null, "order_company_account", "is_account") == false) {
                // Splits the localized message at "%s" so the company name can be inserted in
                // bold. If the string has no "%s", only s[0] exists and nothing is appended after
                // the name.
                val s = getStr("post_like_company_dialog_message").split("%s")

                val message = CharsStyler.create()
                message.append(s[0])
                message.appendBold(data.getString("", "order_company_account", "company", "name"))
                s.getOrNull(1)?.let { message.append(it) }

                DialogMessage.show(
                    context,
                    getStr("warning"),
                    message.get(),
                    true,
                    getStr("yes").uppercase(),
                    {
                        // Runs only on the positive button. The success dialog appears in the
                        // completion callback, after the guarantor request has finished.
                        requestGuarantor.showProgress(
                            Args(
                                data.getString("", "order_company_account", "member_id"),
                                companyId
                            )
                        ) {
                            DialogMessage.show(
                                context,
                                getStr("congratulation"),
                                getStr("post_like_company_dialog_success")
                            )
                        }
                    },
                    getStr("no").uppercase(),
                    {}).imageView.apply {
                    // Fills the dialog's image with the company logo, or with a bundled resource
                    // when the logo is null or empty.
                    val logo = data.getString(null, "order_company_account", "company", "logo")
                    if (logo.isNullOrEmpty()) {
                        setResource("baba_lucky_png", false)
                    } else {
                        ImageLoader.Load(this, logo)
                    }
                }
            } else {
                EventsUtils.Event(Events.eventShowRateUsDialog)
            }
        }
    }

    /**
     * Set on each setData when any feed-gallery file is a cheque.
     */
    private var isCheck = false
    /**
     * The post currently shown. It is read by the click handler, the event handler and the gallery
     * position callback, so it must be set before those can fire.
     */
    private var post: DataPost? = null
    private var uiGallery: UIPanelPostGallery? = null
    private var uiFile: IUIItemAttach? = null
    private var uiAttach: UIPanelPostAttaches? = null
    /**
     * Created once per item and reused as the last row on every setData. It is never returned to
     * the view cache.
     */
    private val uiLikePanel: UIPanelPostButtons
    private val titleDrawer: SmallDrawerPostTitle
    private val buyersDrawer: SmallDrawerPostBuyers
    private val statusDrawer: SmallDrawerPostStatus
    private val helperModerate: IModerateReceiptHelper?

    init {
        uiLikePanel = UIPanelPostButtons(context)
        titleDrawer = SmallDrawerPostTitle(this)
        buyersDrawer = SmallDrawerPostBuyers(this)
        statusDrawer = SmallDrawerPostStatus(this)
        helperModerate = Helpers.get(IModerateReceiptHelper::class.java)
        // The post is put in the memory cache before either route. Moderation is chosen only when
        // the post's kickbacks allow it and the helper reports a known status other than
        // Unmoderatable. In every other case, including a missing helper, the referral is sent and
        // the post screen opens.
        click {
            post?.let { post ->
                val canModerate = post.kickbacks?.can_moderate == true
                PostsApi.post.addToMemCache(post)
                val status = helperModerate?.getStatus(post)
                if (canModerate && status != null && status != ModerateReceiptStatus.Unmoderatable) {
                    runUrl("/post/moderate/${post.id}")
                } else {
                    this@UIItemPost.post?.order?.member_id?.let { it.sendReferal() }
                    toContent(UIScreenPost(context, post.id.toInt(), null, post))
                }
            }
        }
        spaceHeight = Dimens.d0
        backgroundDrawer.highlightColor = null
        setPaddingBottomText(0)
    }

    override fun handle(id: Int?, data: Any?) {
        // Reacts only to the moderation event. The status text comes from the helper's replacement
        // name first and falls back to the post's own status name; if both are null, nothing is
        // redrawn.
        if (id == IModerateReceiptHelper.eventModeration) {
            post?.let { post ->
                (helperModerate?.getReplacedStatusName(post) ?: post.kickbacks?.status_name)?.let {
                    statusDrawer.setData(it)
                    invalidate()
                }
            }
        }
    }

    /**
     * Binding on attach and unbinding on detach limits event delivery to items that are currently
     * in the window.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventsUtils.Bind(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventsUtils.Unbind(this)
    }

    /**
     * Each child view field is cleared before its view is cached. This keeps the item from
     * referring to a view that another item may already have taken from the cache.
     */
    override fun onRecycle() {
        uiGallery?.also { view ->
            uiGallery = null
            view.clean()
            view.removeFromParent()
            context.cacheToViewCache(view)
        }
        uiFile?.also { view ->
            uiFile = null
            view as View
            view.removeFromParent()
            context.cacheToViewCache(view)
            view.clean()
        }
        uiAttach?.also { view ->
            uiAttach = null
            view.removeFromParent()
            context.cacheToViewCache(view)
            view.clean()
        }
    }

    // Puts a detached view into the activity's per-class view cache for later reuse
    @Suppress("UNCHECKED_CAST")
    private fun Context.cacheToViewCache(view: View) {
        // Does nothing outside an AbstractActivity. The set for the view's class is created on
        // first use, and because it is a set the same view is stored at most once.
        val activity = this as? AbstractActivity
        val set = activity?.let {
            (it.mapViewCache[view.javaClass] as? HashSet<Any>)
                ?: HashSet<Any>().also { created -> it.mapViewCache[view.javaClass] = created }
        }
        set?.add(view)
    }

    // Takes a previously cached view of type T out of the activity's view cache, if any
    @Suppress("UNCHECKED_CAST")
    private inline fun <reified T : View> Context.getViewFromCache(): T? {
        // Any failure, including a missing set, yields null, so callers fall back to constructing
        // a new view. The element is removed from the set, so one cached view is handed to only
        // one caller.
        val cached: Any? = try {
            val activity = this as? AbstractActivity
            val set = activity?.let {
                (it.mapViewCache[T::class.java] as? HashSet<Any>)
                    ?: HashSet<Any>().also { created -> it.mapViewCache[T::class.java] = created }
            }
            set?.let { s -> s.elementAtOrNull(0)?.also { s.remove(it) } }
        } catch (e: Throwable) {
            null
        }
        return cached as T?
    }

    override fun actualizeData(data: DataPost) {
        // Only posts the user can moderate trigger a full rebuild. For others the stored post is
        // replaced without touching the rows already built.
        if (data.kickbacks?.can_moderate == true) setData(0, data) else post = data
    }

    override fun changeData(data: DataPost) {
        setData(0, data)
    }

    fun setData(p: DataPost) {
        post = p
        setPaddingTopText(Dimens.d0)
        val list: ArrayList<DataItemSmall> = ArrayList()
        val status_name: String?
        titleDrawer.setData(p)
        list.add(DataItemSmall().apply {
            dataItemSmallDrawer = titleDrawer
        })
        // Finds the first cheque file and stops there. A text-typed cheque without a preview
        // borrows an image URL from the gallery's last file, or from its second file when the last
        // has none.
        var gallery = p.files?.getFeedGallery()
        var chequeFile: DataPosts.DataPostFile? = null
        if (gallery != null) {
            for (file in gallery) {
                if (file.isCheque) {
                    chequeFile = file
                }
                if (file.isCheque && file.preview_src == null && file.type?.startsWith("text") == true) {
                    (gallery.lastOrNull()?.imageUrl ?: gallery.getOrNull(1)?.imageUrl)?.let {
                        file.preview_src = it
                    }
                }
                if (chequeFile != null) {
                    break
                }
            }
            // The post-level low-resolution previews are attached only to the first gallery file.
            p.small_preview?.let {
                gallery.firstOrNull()?.previewBase64 = it
            }
            p.small_preview_box?.let {
                gallery.firstOrNull()?.previewBase64Square = it
            }
        }
        isCheck = chequeFile != null
        if (!gallery.isNullOrEmpty()) {
            // A single file gets a height sized to the screen. For example, a display width of
            // 1080 and a fitAspect of 0.75 give (1080 * 0.75).toInt() = 810.
            if (gallery.size == 1) {
                val file = gallery[0]
                val aspect = file.fitAspect
                val height = (getDisplayWidth() * aspect).toInt()
                uiFile = file.createView(context).apply {
                    setFile(p, file, ItemAttachLocation.FeedSingle, aspect)
                }
                list.add(DataItemSmall().apply {
                    customView = uiFile as View?
                    paddingTop = 0
                    customViewHeight = height
                })
            } else {
                // Two or more files use the gallery panel. The panel is reused from the cache when
                // available, so its callbacks and files are reassigned here each time.
                uiGallery =
                    context.getViewFromCache() ?: UIPanelPostGallery(context)
                // The position callback is set only when this post has a member id. It reads the
                // current post field when it fires, not the post it was set for.
                if (p.order?.member_id != null) {
                    uiGallery?.onPositionChanged = {
                        post?.order?.member_id?.let { it.sendReferal() }
                    }
                }
                uiGallery?.also { view ->
                    view.setFiles(
                        p,
                        gallery,
                        ItemAttachLocation.FeedGallery,
                        null
                    )
                    list.add(DataItemSmall().apply {
                        customView = view
                        paddingTop = 0
                        customViewHeight = view.getCalculatedHeight()
                    })
                }
            }
        }
        val attaches = p.files?.getAttaches()
        if (!attaches.isNullOrEmpty()) {
            // Attachments come from the same files list through getAttaches and form a separate
            // row below the media.
            uiAttach = context.getViewFromCache() ?: UIPanelPostAttaches(context)
            uiAttach?.also { view ->
                view.setData(p, attaches)
                list.add(DataItemSmall().apply {
                    paddingTop = Dimens.d5
                    customView = view
                })
            }
        }
        list.add(DataItemSmall().apply {
            paddingTop = Dimens.d8
            fontsize = 20
            fonttypeface = "OpenSans-SemiBold.ttf"
            text = p.title
        })
        // Under this test flag, a post without kickbacks gets placeholder kickbacks with status_id
        // 2 and a fixed status name, so the status row always appears.
        if (Tests.PostAllFileAndAddon) {
            p.kickbacks = p.kickbacks ?: DataPost.DataPostKickbacks().apply {
                this.status_id = 2
                this.status_name = "В ОЖИДАНИИ"
            }
        }
        // A status_id of 1 suppresses the status row entirely. Any other id, or no kickbacks at
        // all, shows whichever name the helper or the post provides, and no row is added when both
        // are null.
        if (p.kickbacks?.status_id == 1) {
            status_name = null
        } else {
            status_name =
                (helperModerate?.getReplacedStatusName(p) ?: p.kickbacks?.status_name)
        }
        status_name?.let { status_name ->
            list.add(DataItemSmall().apply {
                paddingTop = Dimens.d10
                statusDrawer.setData(status_name)
                dataItemSmallDrawer = statusDrawer
            })
        }
        // The description is trimmed, run through sticker, media and link formatting, then
        // followed by a styled localized "more" label.
        if (!p.description.isNullOrEmpty()) {
            list.add(DataItemSmall().apply {
                lineSpacing = 1.15f
                fontsize = 17
                paddingTop = Dimens.d10
                fonttypeface = "OpenSans-Regular.ttf"
                text = p.description?.trim()?.getWithStickersMediaAndLinks(
                    this@UIItemPost,
                    -7182620
                )
                    ?.append(" ")?.append(
                        CharsStyler.simple(getStr("more"), -6710887)
                    )
            })
        }
        // The buyers row is added only when the post has an order id.
        p.order?.id?.also {
            buyersDrawer.setData(it)
            list.add(DataItemSmall().apply {
                dataItemSmallDrawer = buyersDrawer
            })
        }
        list.add(DataItemSmall().apply {
            paddingTop = Dimens.d5
            customView = uiLikePanel
        })
        // The row list is passed as the item's content. The first argument is true unless
        // is_show_author is explicitly true, so a null value counts like false. The like panel
        // gets its post data only after the rows are set.
        setData(p.is_show_author != true, null, null, null, list, true)
        uiLikePanel.setData(p, true)
    }

    /**
     * Ignores the index and forwards to the single-argument setData.
     */
    override fun setData(index: Int, data: DataPost) {
        setData(data)
    }
}
