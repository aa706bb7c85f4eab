package com.session.core.ui.shell.nav

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.session.core.Events
import com.session.core.components.IComponentScreen
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.garraria.CallbackRouter
import com.garraria.Dimens
import com.garraria.EventsUtils
import com.garraria.Paints
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The base of every screen: a layout shown by the navigation shell, with an in-app url, a title,
 * top bar icons and appearance, and components that share its lifecycle and events.
 */
@SuppressLint("ViewConstructor")
open class BaseScreen(context: Context) : EventsUtils.BindedRelativeLayout(context), IScreenGetUrl, IScreenAppearance,
    IScreenHelpOverlay, IScreenHasSupportButton, IScreenTopbarBackgroundOffset, CoroutineScope {

    companion object {
        /**
         * Set by the shell to whether the screen is shown with the bottom tabs.
         */
        @JvmField
        val tagHasTabs = EventsUtils.Id("BaseScreen_tagHasTabs")
    }

    private val screenJob = SupervisorJob()

    /** Screens launch their coroutines on the main thread, as the activities do. */
    override val coroutineContext: CoroutineContext
        get() = screenJob + Dispatchers.Main

    private val components = ArrayList<IComponentScreen>()
    private var isAttachedScreen = false
    private var wasAttached = false

    /**
     * True while the screen is attached for the first time.
     */
    var isFirstAttached = false
        private set

    override fun getTitle(): CharSequence? = null

    override fun getIcons(): ArrayList<DataShellIcon>? = null

    override fun getComponents(): List<IComponentScreen> = components

    /**
     * A component added while the screen is attached is attached at once. Components get events
     * on their own while the screen is attached, whatever the screen's handle does.
     */
    override fun addComponent(component: IComponentScreen) {
        components.add(component)
        if (component.injectable) component.onInjected()
        if (isAttachedScreen) {
            component.onAttachScreen(this)
            EventsUtils.Bind(component)
        }
    }

    override fun hasBackButton(): Boolean = true

    override fun getInAppUrl(): String = ""

    override fun canNavigateToInAppUrl(): Boolean = true

    override fun getInAppName(): String? = null

    override fun getInAppContent(): String? = null

    override fun getTopBarColor(): Int? = null

    override fun getTopBarForegroundColor(): Int? = null

    override fun getBottomBarColor(): Int? = null

    override fun isDrawScreenRound(): Boolean = true

    override fun getScreenTopLayout(): TopLayout = TopLayout.Panel

    override fun getScreenBottomLayout(): BottomLayout = BottomLayout.Navigation

    override fun getShellPanelHeight(): Int? = null

    override fun getTopBarVisibility(): Int = View.VISIBLE

    override val helpOverlay: IScreenHelpOverlay.DataHelpOverlay?
        get() = null

    override fun hasSupportButton(): Boolean = true

    override fun getTopbarBackgroundOffset(): Int = 0

    open fun onStart() {}

    open fun onResume() {}

    open fun onPause() {}

    open fun onStop() {}

    open fun onDestroy() {}

    /**
     * The shell dropped the screen for good.
     */
    open fun onDestroyScreen() {
        screenJob.cancel()
        onDestroy()
    }

    /**
     * The screen left the window because the user went back from it.
     */
    open fun onDetachFromWindowAfterBack() {}

    open fun onKeyboardChanged() {}

    /**
     * Events reach the screen here while it is attached.
     */
    override fun handle(eventId: Int, data: Any?) {}

    /**
     * Events that arrive while the screen waits in the shell's stack, detached; its components get
     * them after it.
     */
    open fun offScreenHandle(eventId: Int, data: Any?) {
        handle(eventId, data)
        components.forEach { it.handle(eventId, data) }
    }

    override fun onAttachedToWindow() {
        isFirstAttached = !wasAttached
        wasAttached = true
        super.onAttachedToWindow()
        // by index: a component may add another while it attaches, which is attached here too
        var i = 0
        while (i < components.size) {
            components[i++].also {
                it.onAttachScreen(this)
                EventsUtils.Bind(it)
            }
        }
        isAttachedScreen = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        isAttachedScreen = false
        components.forEach {
            EventsUtils.Unbind(it)
            it.onDetachScreen()
            it.screen = null
        }
        if (lastMovementType == NavShellMovementType.Back) onDetachFromWindowAfterBack()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        components.forEach { it.onLayout() }
        CallbackRouter.Run(this, CallbackRouter.OnScreenLayout)
    }
}

//region standard views of a screen: a content frame above a bottom frame with buttons

private val tagUIContentFrame = EventsUtils.Id("BaseScreen_tagUIContentFrame")
private val tagUIBottomFrame = EventsUtils.Id("BaseScreen_tagUIBottomFrame")
private val tagUIRecycle = EventsUtils.Id("BaseScreen_tagUIRecycle")
private val tagUIScroll = EventsUtils.Id("BaseScreen_tagUIScroll")
private val tagUILinear = EventsUtils.Id("BaseScreen_tagUILinear")
private val tagUIText = EventsUtils.Id("BaseScreen_tagUIText")
private val tagUIWebView = EventsUtils.Id("BaseScreen_tagUIWebView")
private val tagUIButton = EventsUtils.Id("BaseScreen_tagUIButton")
private val tagSecondUIButton = EventsUtils.Id("BaseScreen_tagSecondUIButton")

private fun <T : View> BaseScreen.getOrCreate(tag: Int, create: () -> T): T {
    @Suppress("UNCHECKED_CAST")
    (getTag(tag) as? T)?.let { return it }
    return create().also { setTag(tag, it) }
}

/**
 * Frame that fills the screen above the bottom frame.
 */
fun BaseScreen.getUIContentFrame(): RelativeLayout = getOrCreate(tagUIContentFrame) {
    RelativeLayout(context).also { frame ->
        val lp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        (getTag(tagUIBottomFrame) as? View)?.let { lp.addRule(RelativeLayout.ABOVE, it.id) }
        addView(frame, 0, lp)
    }
}

/**
 * Frame at the bottom of the screen for buttons and panels; the content frame ends above it.
 */
fun BaseScreen.getUIBottomFrame(): LinearLayout = getOrCreate(tagUIBottomFrame) {
    LinearLayout(context).also { frame ->
        frame.orientation = LinearLayout.VERTICAL
        frame.id = View.generateViewId()
        addView(frame, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        })
        (getTag(tagUIContentFrame) as? View)?.let { content ->
            (content.layoutParams as? RelativeLayout.LayoutParams)?.addRule(RelativeLayout.ABOVE, frame.id)
            content.requestLayout()
        }
    }
}

@JvmName("getUIContentFrameOf")
fun getUIContentFrame(screen: BaseScreen) = screen.getUIContentFrame()

@JvmName("getUIBottomFrameOf")
fun getUIBottomFrame(screen: BaseScreen) = screen.getUIBottomFrame()

/**
 * The screen's list, filling the content frame.
 */
fun BaseScreen.getUIRecycle(): UISessionRequestRecycle = getOrCreate(tagUIRecycle) {
    UISessionRequestRecycle(context).also {
        getUIContentFrame().addView(it, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
    }
}

@JvmName("getUIRecycleOf")
fun getUIRecycle(screen: BaseScreen) = screen.getUIRecycle()

/**
 * The screen's list if it has one.
 */
fun BaseScreen.getUIRecycleOpt(): UISessionRequestRecycle? = getTag(tagUIRecycle) as? UISessionRequestRecycle

@JvmName("getUIRecycleOptOf")
fun getUIRecycleOpt(view: View): UISessionRequestRecycle? = view.getTag(tagUIRecycle) as? UISessionRequestRecycle

fun BaseScreen.getUIScroll(): ScrollView = getOrCreate(tagUIScroll) {
    ScrollView(context).also {
        it.isFillViewport = true
        getUIContentFrame().addView(it, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
    }
}

@JvmName("getUIScrollOf")
fun getUIScroll(screen: BaseScreen) = screen.getUIScroll()

/**
 * Vertical layout inside the screen's scroll view.
 */
fun BaseScreen.getUILinear(): LinearLayout = getOrCreate(tagUILinear) {
    LinearLayout(context).also {
        it.orientation = LinearLayout.VERTICAL
        getUIScroll().addView(it, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    }
}

@JvmName("getUILinearOf")
fun getUILinear(screen: BaseScreen) = screen.getUILinear()

val BaseScreen.uiLinear: LinearLayout get() = getUILinear()

val BaseScreen.UILinear: LinearLayout
    @JvmName("getUILinearProperty") get() = getUILinear()

/**
 * Centred text in the content frame.
 */
fun BaseScreen.getUIText(): TextView = getOrCreate(tagUIText) {
    TextView(context).also {
        it.gravity = Gravity.CENTER
        Paints.SetText(it, "OpenSans-Regular.ttf", 16, 0xFF000000.toInt())
        it.setPadding(Dimens.d16, Dimens.d16, Dimens.d16, Dimens.d16)
        getUIContentFrame().addView(it, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
        })
    }
}

@JvmName("getUITextOf")
fun getUIText(screen: BaseScreen) = screen.getUIText()

val BaseScreen.uiText: TextView get() = getUIText()

/**
 * The screen's web view; init runs once, when it is created.
 */
fun BaseScreen.getUIWebView(init: WebView.() -> Unit = {}): WebView = getOrCreate(tagUIWebView) {
    WebView(context).also {
        it.init()
        getUIContentFrame().addView(it, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
    }
}

fun BaseScreen.getUIWebViewOpt(): WebView? = getTag(tagUIWebView) as? WebView

/**
 * Main button, in the bottom frame.
 */
fun BaseScreen.getUIButton(): UIButtonMigration = getOrCreate(tagUIButton) {
    UIButtonMigration(context).also {
        getUIBottomFrame().addView(it, 0, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            topMargin = Dimens.d8
            bottomMargin = Dimens.d8
        })
    }
}

@JvmName("getUIButtonOf")
fun getUIButton(screen: BaseScreen) = screen.getUIButton()

val BaseScreen.uiButton: UIButtonMigration get() = getUIButton()

val BaseScreen.UIButton: UIButtonMigration
    @JvmName("getUIButtonProperty") get() = getUIButton()

/**
 * Second button, under the main one.
 */
fun BaseScreen.getSecondUIButton(): UIButtonMigration = getOrCreate(tagSecondUIButton) {
    UIButtonMigration(context).also {
        val frame = getUIBottomFrame()
        val index = (getTag(tagUIButton) as? View)?.let { main -> frame.indexOfChild(main) + 1 } ?: frame.childCount
        frame.addView(it, index, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            bottomMargin = Dimens.d8
        })
    }
}

val BaseScreen.SecondUIButton: UIButtonMigration
    @JvmName("getSecondUIButtonProperty") get() = getSecondUIButton()

//endregion

//region navigation helpers

/**
 * Back from this screen in its shell; outside a shell the back event is sent.
 */
fun BaseScreen.requestBack() {
    searchNavShell()?.requestBack(false) ?: EventsUtils.Event(Events.requestBack)
}

@JvmName("requestBackOf")
fun requestBack(screen: BaseScreen) = screen.requestBack()

/**
 * Back from later screens skips this one.
 */
fun setIgnoreNavigation(screen: BaseScreen) {
    screen.tag = UIBaseNavShell.IgnoreStack
}

fun getLastMovementType(screen: BaseScreen): NavShellMovementType? = screen.lastMovementType

/**
 * The nav shell holding view.
 */
@JvmName("searchNavShellOf")
fun searchNavShell(view: View): UINavShell? = view.searchNavShell()

/**
 * The screen's url with the page shown inside it, as "?page=" (how pages are opened by url).
 * Null for a screen without a url.
 */
fun IScreenGetUrl.getFullInAppUrl(): String? {
    val url = inAppUrl
    if (url.isEmpty()) return null
    val child = ((this as? IScreenHasChild)?.screenChild
        ?: components.firstNotNullOfOrNull { (it as? IScreenHasChild)?.screenChild }) as? IScreenGetUrl
    val page = child?.inAppUrl?.takeIf { it.isNotEmpty() && it != url } ?: return url
    return url + (if (url.contains("?")) "&" else "?") + "page=" + page
}

@JvmName("getFullInAppUrlOf")
fun getFullInAppUrl(screen: IScreen): String? = (screen as? IScreenGetUrl)?.getFullInAppUrl()

//endregion
