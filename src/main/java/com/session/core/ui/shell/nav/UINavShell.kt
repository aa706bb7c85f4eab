/*
 * Hosts one navigation shell: a back stack of screen views plus a single current content view,
 * which it swaps on push, reset and back requests. Every swap runs the same sequence. The outgoing
 * view is unbound, tagged with the movement type and removed. The incoming view is injected, bound
 * to its components and announced through onNavigateToScreen, which configures tabs, appearance,
 * icons, title, brightness, help overlay and the back button. Only then is the view added with
 * layout params from createContentLPR. Events arriving through handle drive most of these
 * transitions, and the onDraw and dispatchDraw overrides paint the bar backgrounds and the rounded
 * top edge around the content.
 */
package com.session.core.ui.shell.nav

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.session.core.AppConstKt
import com.session.core.BaseApp
import com.session.core.Core
import com.session.core.Events
import com.session.core.Notifications
import com.session.core.Urls
import com.session.core.activity.BaseActivity
import com.session.core.components.Component
import com.session.core.data.DataNavigationUpdate
import com.session.core.dialog.AbstractDialogView
import com.session.core.extensions.asInstance
import com.session.core.extensions.isAttachedToWindowSafe
import com.session.core.extensions.isDarkColor
import com.session.core.extensions.removeFromParent
import com.session.core.extensions.sendTracking
import com.session.core.extensions.splitTokenizer
import com.session.core.interfaces.ILeakCanaryHelper
import com.session.core.ui.UIEditor
import com.session.core.ui.UIEditorKeyboardAddon
import com.session.core.ui.UIShell
import com.session.core.ui.UITabbedScreen
import com.session.core.ui.shell.ComponentShellBrightness
import com.session.core.ui.shell.DataShellIcon
import com.session.core.utils.LoggerCore
import com.session.core.utils.Player
import com.session.core.utils.Tests
import com.session.core.utils.ViewHelper
import com.garraria.AbstractActivity
import com.garraria.CallbackRouter
import com.garraria.AdvancedLogging as DebugFlags
import com.garraria.Dimens
import com.garraria.Display
import com.garraria.EventsUtils
import com.garraria.Logger
import com.garraria.Paints
import com.garraria.ThreadTransanction
import com.garraria.image.ImageLoader
import com.garraria.image.ResourceBitmapCache
import com.garraria.modules.Helpers
import com.garraria.modules.IModuleLoader
import com.garraria.setting.SettingHelper
import com.garraria.setting.saveIfNotEqual
import com.garraria.shorts.LPR
import com.garraria.shorts.bind
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.JsonBuilder
import java.lang.ref.WeakReference

@SuppressLint("ViewConstructor")
class UINavShell(context: Context, shellId: Int = Urls.ShellAny) : UIBaseNavShell(context, shellId), AbstractActivity.LifecycleListener {

    /**
     * Reruns the keyboard check when the activity starts; the shell receives these callbacks only
     * while attached, because it registers in onAttachedToWindow and unregisters in
     * onDetachedFromWindow.
     */
    override fun onStart() = componentKeyboard.performKeyboardChanged()
    override fun onResume() = Unit
    override fun onPause() = Unit
    override fun onStop() = Unit


    private var paintShadow: Paint? = null

    /**
     * Builds the gradient paint once, on first use, fading from darker to transparent over
     * Dimens.d7 pixels from the top; later calls only change its alpha, so the last alpha passed
     * stays on the cached paint.
     */
    fun drawShadow(canvas: Canvas, alpha: Int = 255) {
        if (this.paintShadow == null) {
            this.paintShadow = Paint().apply {
                isAntiAlias = true
                shader = LinearGradient(
                    0F, 0F,
                    0F, Dimens.d7.toFloat(),
                    intArrayOf(0x55000000, 0x11000000, 0x00000000),
                    floatArrayOf(0F, 0.5f, 1f),
                    Shader.TileMode.CLAMP
                )
            }
        }
        val paintShadow = paintShadow!!
        paintShadow.apply {
            this.alpha = alpha
        }
        val rect = Paints.Rect.apply {
            set(0, 0, measuredWidth, Dimens.d7)
        }
        canvas.drawRect(rect, paintShadow)
    }

    //region initialize
    init {
        // A ViewGroup skips onDraw by default; without this the top and bottom bar backgrounds
        // painted in onDraw would never appear.
        setWillNotDraw(false)
        showSupportButton = false
        // Adding at index 0 keeps the content beneath the shell's other children, which are drawn
        // after it.
        val currentContent = getCurrentView()
        if (currentContent != null) {
            addView(currentContent, 0)
            onNavigateToScreen(currentContent)
            CallbackRouter.Run(currentContent, CallbackRouter.OnNavigateFirst)
        }
    }
    //endregion

    val componentShellBrightness = ComponentShellBrightness(this)
    val componentShellHelp = ComponentShellHelp(this)
    /**
     * Consulted first by the intercept, touch and dispatch overrides below, so swipe gestures take
     * priority over the default touch handling.
     */
    private var componentSwipe = ComponentShellSwipe(this)

    //region Fields
    private val lprContent = LPR.create()
    /**
     * Bottom-anchored params for the keyboard addon; createContentLPR sets its height and bottom
     * margin on each call.
     */
    private val lprKeyboardAddon = LPR.create().bottom()
    /**
     * Set to the current content whenever it implements IScreenOnKeyBack; a true isBlockBack from
     * it makes every back event and isBlockBack below stop early.
     */
    private var customBack: IScreenOnKeyBack? = null
    /**
     * Payload from a back event. requestBack hands it to the revealed screen's onResult and then
     * clears it.
     */
    private var customResult: Any? = null
    /**
     * One-shot override for the next transition, set to Tab by a tab click; addContent and
     * requestBack each consume it and reset it to null.
     */
    private var nextMovementType: NavShellMovementType? = null
    /**
     * Stored on each outgoing view under tagLastMovementType, so a removed screen can tell how it
     * left.
     */
    private var currentMovementType = NavShellMovementType.Push
    var currentContent: View? = null
    /**
     * Back stack with the oldest screen at index 0; the current content is never in it while
     * shown.
     */
    private val stackViews = ArrayList<View>()
    override fun getStack(): ArrayList<View> = stackViews
    private var lastKeyboardAddon: UIEditorKeyboardAddon? = null
    //endregion Fields

    //region Values
    var isNeedDrawScreenRound = true
    override fun getCurrentView() = currentContent
    override fun getStackSize() = stack.size
    /**
     * Extra height added to the top gap in onDraw and dispatchDraw; it comes from
     * IScreenTopbarBackgroundOffset in onSetAppearance.
     */
    private var topbarBackgroundOffset = 0
    /**
     * Called after Component.injectScreen returns true for a BaseScreen, in both addContent and
     * requestBack.
     */
    var onInjectCallback : ((BaseScreen)->Unit)? = null
    //endregion Values

    //region methods
    private fun createContentLPR(delta: Int = 0): LPR {
        val isNeedNoResize = currentContent is IScreenNoResizeWithKeyboard
        val hasTabs = currentContent?.let { componentTabs.hasTabs() } == true
        val actualKeyboardOffset = if (isNeedNoResize) 0 else delta
        val hasNextKeyboard = lastKeyboardAddon
        // hasNextKeyboard keeps the addon attached by the previous call; lastKeyboardAddon is
        // refilled only if the focused editor supplies one while the keyboard shows.
        lastKeyboardAddon = null
        var addonHeight = 0
        val keyboardAddon = if (isKeyBoardVisible()) {
            (findFocus() as? UIEditor)?.keyboardAddon?.also {
                lastKeyboardAddon = it
                addonHeight = it.fixedHeight
            }
        } else null
        val offsetBottom = Display.bottomPadding.takeIf { customBottomLayout == BottomLayout.Navigation } ?: 0
        val keyboardOffset = if (isKeyBoardVisible()) addonHeight + actualKeyboardOffset else 0
        val marginBottom = offsetBottom + keyboardOffset + (UIShell.tabsBottomHeight.takeIf { hasTabs && (isNeedNoResize || !isKeyBoardVisible()) } ?: 0)
        lprContent.margins(0, getOffset(customTopLayout, currentContent), 0, marginBottom)
        if (keyboardAddon != null) {
            lprKeyboardAddon.height(keyboardAddon.fixedHeight)
            if (actualKeyboardOffset > 0) {
                lprKeyboardAddon.marginBottom(marginBottom - keyboardAddon.fixedHeight)
            } else {
                lprKeyboardAddon.marginBottom(Display.bottomPadding + delta)
            }
            // Attaching and detaching are posted so they run after the current layout call. An
            // addon that is the same instance as last time is not removed and re-added.
            post {
                if (hasNextKeyboard != keyboardAddon) {
                    hasNextKeyboard?.removeFromParent()
                    addView(keyboardAddon, lprKeyboardAddon.get())
                }
            }
        } else if (hasNextKeyboard != null) {
            post {
                hasNextKeyboard.removeFromParent()
            }
        }
        // The same lprContent object is mutated and returned on every call.
        return lprContent
    }
    //endregion methods

    private fun destroyScreen(screen: View) {
        // Only views with an in-app URL that is not cached are extracted; a cached screen is kept
        // so it can be shown again.
        if (screen !is IScreenGetUrl) return
        if (Urls.isCachedUrl(this, screen.inAppUrl)) return
        Helpers.get(ILeakCanaryHelper::class.java)?.watch(screen, "Screen destroyed")
        Component.extractScreen(screen)
    }

    /**
     * After the branch for the event runs, the event is also passed to every stacked BaseScreen
     * through offScreenHandle. The early returns in the back branches skip that pass.
     */
    override fun handle(eventId: Int, customResult: Any?) {
        super.handle(eventId, customResult)
        when (eventId) {
            //region 1 request remove from stack
            Events.requestRemoveFromStack -> {
                // The IgnoreStack tag also makes requestBack skip this view if it is popped later.
                val v = customResult as View
                stack.remove(v)
                v.tag = IgnoreStack
            }
            //endregion

            Events.requestBack -> {
                if (customBack?.isBlockBack() == true) return
                // When the payload is a Class, every entry above the nearest matching one is
                // tagged IgnoreStack so requestBack pops down to it. Example: stack [Home, A, B,
                // C] with A's class tags C and B, then requestBack destroys C and B and shows A.
                // Index 0 is never tagged. The Class itself becomes customResult.
                val clBack = customResult as? Class<*>
                clBack?.let { cl ->
                    if (stack.any { cl.isInstance(it) }) {
                        for (index in stackSize - 1 downTo 1) {
                            if (cl.isInstance(stack[index])) break
                            else stack[index].tag = IgnoreStack
                        }
                    }
                }
                this.customResult = customResult
                requestBack(false)
            }
            //region 2 request back
            Events.requestBackToTop -> {
                if (customBack?.isBlockBack() == true) return
                this.customResult = customResult
                requestBack(true)
            }
            Events.requestBackToHome -> {
                if (customBack?.isBlockBack() == true) return
                this.customResult = customResult
                requestBack(true)
            }
            //endregion

            //region 3 To url (or ui)
            Events.toContentUrl -> {
                // Only the main shell runs URL navigation requests; other shells ignore them.
                if (shellId == Urls.ShellMain) {
                    val navigateTo = customResult as String
                    run(navigateTo)
                }
            }
            Events.toContentUI -> {
                // Direct view pushes are accepted by the main, profile and token shells only.
                if (shellId == Urls.ShellMain || shellId == Urls.ShellProfile || shellId == Urls.ShellToken) {
                    addContent(customResult as View)
                }
            }
            //endregion

            //region 4 ui events
            Events.eventSocketData, Events.eventPushUrl -> currentView?.let { cv ->
                if (customResult is String) {
                    // A bare string is wrapped as a JSON object with a single "url" field, the
                    // same form requestUpdateScreen sends.
                    sendEventUrlUpdate(cv, DataResultDynamic(JsonBuilder.create().set("url", customResult).toString()))
                }
                (customResult as? DataResultDynamic)?.let {
                    sendEventUrlUpdate(cv, it)
                }
            }

            // Display change: content margins are recomputed with no keyboard delta, then tabs and
            // the help overlay are laid out again.
            Display.data.id -> {
                currentContent?.let {
                    val delta = 0
                    it.apply {
                        layoutParams = createContentLPR(delta).get()
                    }
                }
                componentTabs.relayout()
                componentShellHelp.relayout()
            }

            UIShell.eventKeyboardChange -> {
                // Components are told before the screen itself.
                val screen = currentContent as? BaseScreen
                screen?.apply {
                    components.forEach {
                        it.onKeyboardChanged()
                    }
                    onKeyboardChanged()
                }
            }
            //endregion
        }
        stack.forEach {
            (it as? BaseScreen)?.offScreenHandle(eventId, customResult)
        }
    }

    //region Events
    private val listOfNavigateListeners = ArrayList<(View)->Unit>()
    //endregion

    //region Overrides
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        componentSearch.onLayout(currentContent)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        componentSearch.onMeasure(currentContent)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // The swipe component returns null when it has no opinion; only then does default
        // ViewGroup handling decide.
        return componentSwipe.onInterceptTouchEvent(ev) ?: super.onInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return componentSwipe.onTouchEvent(event) ?: super.onTouchEvent(event)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Children always receive the event through super, but the value returned is the swipe
        // component's, which can differ from what the children reported.
        super.dispatchTouchEvent(ev)
        return componentSwipe.dispatchTouchEvent(ev)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        AbstractActivity.AddHandler(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        AbstractActivity.RemoveHandler(this)
    }

    override fun dispatchDraw(canvas: Canvas) {
        // A failure while drawing children is printed rather than thrown, so the rounded corner
        // and title below are still drawn over the content.
        kotlin.runCatching { super.dispatchDraw(canvas) }.onFailure { it.printStackTrace() }
        if (isNeedDrawScreenRound) {
            // The rounded edge sits at the bottom of the top bar area, including
            // topbarBackgroundOffset; with no top gap nothing is drawn.
            val topGap = getOffset(customTopLayout, this) + topbarBackgroundOffset
            if (topGap > 0) AppConstKt.drawScreenRound(canvas, 0, topGap, 0)
        }
        // The title is drawn last, on top of the content and the rounded edge.
        componentTitle.draw(canvas)
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        // Paints the bar backgrounds before the children draw: the top strip covers the top gap in
        // the screen's top bar colour or a fixed default.
        super.onDraw(canvas)
        val topGap = getOffset(customTopLayout, this) + topbarBackgroundOffset
        if (topGap != 0) {
            val paintColor = customTopBarColor ?: 0xFF613BFE.toInt()
            val rect = Paints.Rect.apply {
                set(0, 0, measuredWidth, topGap)
            }
            canvas.drawRect(rect, Paints.FillPaint.apply {
                color = paintColor
            })
        }
        if (componentTabs.hasTabs() || customBottomLayout == BottomLayout.Navigation) {
            // The bottom strip covers the bottom inset only when tabs are shown or the bottom
            // layout is Navigation. Its colour is yellow whenever Tests.hasTests() is true,
            // otherwise the screen's bottom colour or a fixed light default.
            val paintColor = if (Tests.hasTests()) Color.YELLOW else customBottomBarColor ?: 0xFFEAEAEA.toInt()
            val rect = Paints.Rect.apply {
                set(0, measuredHeight - Display.bottomPadding, measuredWidth, measuredHeight)
            }
            canvas.drawRect(rect, Paints.FillPaint.apply {
                color = paintColor
            })
        }
    }
    //endregion Overrides

    val lastMovementType get() = currentMovementType

    /**
     * Does nothing with an empty stack. With isNeedToMain the bottom entry is kept and every other
     * entry is destroyed. Otherwise entries are popped until one not tagged IgnoreStack appears,
     * destroying each tagged one on the way. If the stack empties first, the last popped view is
     * shown even if it was tagged.
     */
    override fun requestBack(isNeedToMain: Boolean) {
        if (stack.size > 0) {
            currentMovementType = nextMovementType ?: NavShellMovementType.Back
            nextMovementType = null
            val last = if (!isNeedToMain) {
                var removed: View
                while (true) {
                    removed = stack.removeAt(stack.size - 1)
                    if (stack.size == 0) break
                    if (removed.tag != IgnoreStack) break
                    destroyScreen(removed)
                }
                removed
            } else {
                val last = stack[0]
                for (una in stack) {
                    if (una == last) continue
                    destroyScreen(una)
                }
                stack.clear()
                last
            }

            // The outgoing screen is unbound, tagged with the movement type, detached and
            // destroyed unless its URL is cached.
            currentContent?.apply {
                unbindAll(this)
                setTag(tagLastMovementType, currentMovementType)
                removeView(this)
                destroyScreen(this)
            }

            (last as? IScreenGetUrl)?.also { screen ->
                if (Component.injectScreen(screen) && screen is BaseScreen) {
                    onInjectCallback?.invoke(screen)
                }
                screen.components.forEach {
                    it.setScreen(screen)
                }
            }
            this.currentContent = last
            this.customBack = currentContent as? IScreenOnKeyBack
            // Navigation setup runs before addView so the tabs and bottom layout it sets are
            // already in place when createContentLPR computes the margins.
            onNavigateToScreen(last)
            addView(last, 0, createContentLPR().get())

            val customResult = this.customResult
            if (customResult != null) {
                (last as? IScreenOnResult)?.onResult(customResult)
            }
            // The result reaches only a screen implementing IScreenOnResult, and is dropped after
            // one delivery.
            this.customResult = null
        }
    }


    /**
     * Clears the target's tag and tags every later entry IgnoreStack, so one requestBack lands on
     * the target. If the view is not in the stack, nothing is tagged and only the top entry is
     * popped normally.
     */
    fun requestBackTo(view: View) {
        var till = false
        for (v in stack) {
            if (v == view) {
                v.tag = null
                till = true
            } else {
                if (till) v.tag = IgnoreStack
            }
        }
        requestBack(false)
    }

    //region Methods
    private fun getRootLevel(view: View): Int? {
        // The query is stripped before matching against the root tabs: 0 for the first tab, 1 for
        // any other tab, null when the URL is not a tab or there is no rootManager. Example:
        // "home?x=1" matches "home", giving 0 when "home" is at firstIndex.
        return (view as? IScreenGetUrl)?.inAppUrl?.let {
            var url = it
            if (url.contains("?")) { url = url.splitTokenizer('?')[0] }
            rootManager?.let { rm ->
                val i = rm.tabsInternal.indexOfFirst { it.url == url }
                if (i == -1) null else if (i == rm.firstIndex) 0 else 1
            }
        }
    }

    private fun isMainShell() = shellId == Urls.ShellMain

    /**
     * Notifies the view and each of its components as it is pushed onto the stack.
     */
    private fun onAddToStack(view: View) {
        (view as? IScreenOnAddToStack)?.onAddToStack()
        (view as? IScreen)?.components?.forEach {
            (it as? IScreenOnAddToStack)?.onAddToStack()
        }
    }

    private fun onNavigateToScreen(screen: View) {
        val tabs = rootManager?.tabsInternal

        if (tabs != null) {
            // Bottom tabs are shown only when the screen's URL, without its query, is one of at
            // least two root tabs; tagHasTabs records the outcome on the screen.
            val lastInAppUrl = (screen as? IScreenGetUrl)?.inAppUrl?.let { if (it.contains("?")) it.splitTokenizer('?')[0] else it }
            val indexCurrent = tabs.indexOfFirst { it.url == lastInAppUrl  }
            if (indexCurrent != -1 && tabs.size > 1) {
                screen.setTag(BaseScreen.tagHasTabs, true)
                // The click callback holds the screen weakly, so the lambda kept by componentTabs
                // does not keep a replaced screen alive.
                val reference = WeakReference(screen)
                componentTabs.setBottomTabs(tabs, indexCurrent) {
                    try {
                        // Clicking another tab marks the next transition as Tab and runs that
                        // tab's URL. Clicking the current tab forwards the click to the screen if
                        // it implements IScreenSameTabClick. Any exception is logged, not thrown.
                        if (it != indexCurrent) {
                            val action = tabs.getOrNull(it)
                            action?.url?.let { url ->
                                nextMovementType = NavShellMovementType.Tab

                                Urls.runAnyUrl(context, url)
                            }
                        } else {
                            (reference.get() as? IScreenSameTabClick)?.onSameTabClicked()
                        }
                    } catch (e: Exception) {
                        Logger.send(e)
                    }
                }
            } else {
                screen.setTag(BaseScreen.tagHasTabs, false)
                componentTabs.hideBottomTabs()
            }
        } else {
            componentTabs.hideBottomTabs()
            screen.setTag(BaseScreen.tagHasTabs, false)
        }

        onSetAppearance(screen)
        onNavigateToView(screen, DataNavigationUpdate.all)

        listOfNavigateListeners.forEach { it(screen) }

        // Test mode: every stacked screen that can be rebuilt from its URL is replaced by a
        // UIScreenDumb placeholder. Image, log and setting memory caches are cleared and a GC is
        // requested on each transition.
        if (Tests.CleanAllCacheEveryTransition) {
            stack.forEachIndexed { index, view ->
                if (view is UIScreenDumb) return@forEachIndexed
                if (view !is IScreenGetUrl) return@forEachIndexed
                val url = view.getFullInAppUrl() ?: return@forEachIndexed
                if (view.canNavigateToInAppUrl() && Urls.canRun(url)) {
                    val oldScreen = stack[index]
                    destroyScreen(oldScreen)
                    stack[index] = UIScreenDumb(context, url)
                }
            }
            ResourceBitmapCache.Clean()
            ImageLoader.cleanMemCache()
            LoggerCore.queueLastLog.clear()
            SettingHelper.Storage.StorageHashMap.forEach {
                it.value.clearMemoryCache()
            }
            System.gc()
        }
    }

    /**
     * Reapplies the navigation setup to the current content; a null update applies every part.
     */
    fun onNavigateToView(update: DataNavigationUpdate? = null) {
        currentContent?.also {
            onNavigateToView(it, update ?: DataNavigationUpdate.all)
        }
    }

    private fun onNavigateToView(screen: View, flags: DataNavigationUpdate) {
        if (flags.brightness) setupBrightness(screen)
        if (flags.icons) setupIcons(screen)
        if (flags.title) setupTitle(screen)
        if (flags.help) setupHelpOverlay(screen)
        // An IScreen that is a root tab never gets a back button while the stack is non-empty; any
        // other IScreen uses hasBackButton, and an empty stack means no button. Views that are not
        // IScreen get one whenever the stack is non-empty.
        if (flags.back) (if (screen is IScreen) {
            if (stack.isNotEmpty()) getRootLevel(screen)?.let { false } ?: screen.hasBackButton() else false
        } else stack.size > 0).let(::setBack)
        // Any playing media is closed on every navigation update; a failure is only printed.
        kotlin.runCatching { Player.Close() }.onFailure { it.printStackTrace() }
        if (flags.tracking) screen.sendTracking()
        if (DebugFlags.Counters) {
            (screen as? IScreenGetUrl)?.getFullInAppUrl()?.also {
                ThreadTransanction.Tracer.log("TestCounters", "screen $it")
            }
        }

        // Debug builds of the main shell store the runnable URLs of the stack and the current
        // screen, in order, so runRootUrl can rebuild the same path on the next start.
        if (shellId == Urls.ShellMain && BaseApp.current.debugable && isAttachedToWindowSafe) post {
            val urls = ArrayList<String>()
            stack.forEach {
                val url = (it as? IScreenGetUrl)?.getFullInAppUrl()
                if (url != null && Urls.canRun(url)) urls.add(url)
            }
            ((screen as? IScreenGetUrl)?.getFullInAppUrl())?.also {
                if (Urls.canRun(it)) urls.add(it)
            }
            Core.nextDebugableUrls.save(urls)
        }

        ((screen as? IScreenGetUrl)?.inAppUrl)?.also {
            Notifications.closeNotification(it)
        }
        CallbackRouter.Run(screen, CallbackRouter.OnNavigate)
    }

    private fun setupBrightness(v: View) {
        (v as? IScreen)?.components?.firstNotNullOfOrNull { (it as? IScreenBrightness) }?.let { screen ->
            componentShellBrightness.setupBrightness(screen.screenBrightness)
        } ?: run {
            (v as? IScreenBrightness)?.let {
                componentShellBrightness.setupBrightness(it.screenBrightness)
            } ?: componentShellBrightness.setupBrightness(null)
        }
    }

    fun setupAppearance() {
        currentContent?.also {
            onSetAppearance(it)
        }
    }

    fun setupIconsAndTitle() {
        setupIcons()
        setupTitle()
    }

    fun setupBrightness() {
        currentContent?.also {
            setupBrightness(it)
        }
    }

    private fun setupHelpOverlay(v: View) {
        (v as? IScreen)?.components?.firstNotNullOfOrNull { (it as? IScreenHelpOverlay) }?.let { screen ->
            componentShellHelp.showOverlay(screen)
        } ?: run {
            (v as? IScreenHelpOverlay)?.let {
                componentShellHelp.showOverlay(it)
            } ?: componentShellHelp.hideOverlay()
        }
    }

    fun setupHelpOverlay() {
        currentContent?.also {
            setupHelpOverlay(it)
        }
    }

    private fun onSetAppearance(v: View) {
        val screenAppearance = v as? IScreenAppearance
        // Component colours take precedence over the screen's own. A missing colour counts as dark
        // for the status bar flags, matching isDarkStatusBar.
        val topBarColor = (v as? IScreen)?.components?.firstNotNullOfOrNull { it.topBarColor } ?: screenAppearance?.getTopBarColor()
        val bottomBarColor = screenAppearance?.getBottomBarColor()
        isNeedDrawScreenRound = screenAppearance?.isDrawScreenRound() ?: true
        this.topBarColor = topBarColor
        val topBarForegroundColor = (v as? IScreen)?.components?.firstNotNullOfOrNull { it.topBarForegroundColor } ?: screenAppearance?.topBarForegroundColor
        this.topBarForegroundColor = topBarForegroundColor
        this.bottomBarColor = bottomBarColor
        val isDarkStatusBar = topBarColor?.isDarkColor() ?: true
        val isDarkStatusBarBottom = bottomBarColor?.isDarkColor() ?: true
        post {
            // Posted so the status bar is styled after the current call returns. An enclosing
            // dialog is styled instead of the activity when present.
            dialog?.setupStatusBar(isDarkStatusBar, isDarkStatusBarBottom) ?: (context as? BaseActivity)?.setupStatusBar(isDarkStatusBar, isDarkStatusBarBottom)
        }
        topLayout = when (v) {
            is UITabbedScreen -> TopLayout.Panel
            else -> screenAppearance?.screenTopLayout ?: TopLayout.Panel
        }
        // Whenever tabs are shown the bottom layout is forced to Navigation, whatever the screen
        // asks for.
        bottomLayout = if (!componentTabs.hasTabs()) screenAppearance?.screenBottomLayout ?: BottomLayout.Navigation else BottomLayout.Navigation
        topbarBackgroundOffset = (v as? IScreenTopbarBackgroundOffset)?.getTopbarBackgroundOffset() ?: 0
        val panelHeight: Int = screenAppearance?.getShellPanelHeight() ?: UIShell.panelHeight
        // Layout is requested only when the panel height actually changes.
        if (panelHeight != this.panelHeight) {
            this.panelHeight = panelHeight
            requestLayout()
        }
        topBarContainer.visibility = screenAppearance?.getTopBarVisibility() ?: View.VISIBLE
    }

    private fun setupIcons(v: View) {
        // Icons are gathered in order: search icons, each component's icons, then the screen's
        // own, before filtering.
        val icons = ArrayList<DataShellIcon>()
        if (v is IScreen) {
            componentSearch.setupIcons(v, icons)
            v.components.forEach { component ->
                component.icons?.also {
                    icons.addAll(it)
                }
            }
            v.icons?.also { input ->
                icons.addAll(input)
            }
        }
        setupFilter(icons, v)
        // Search visibility and filter are read before setIcons replaces the icons, and restored
        // after.
        val search = componentSearch.isVisible
        val filter = componentSearch.filterContent
        setIcons(icons)
        if (!showSupportButton) {
            // A support icon is added unless the first component answer, or the screen's own
            // answer, is explicitly false; always added when showSupportButton is true.
            val hasSupportButton = (v as? IScreen)?.components?.firstNotNullOfOrNull { it.hasSupportButton() } ?: (v as? IScreenHasSupportButton)?.hasSupportButton()
            if (hasSupportButton != false) addSupportIcon()
        } else addSupportIcon()
        bringSearchToFront()
        if (search && filter != null) {
            componentSearch.showFrameSearchVisible(filter, false)
        }
        layoutIcons()
    }

    fun setupIcons() {
        currentContent?.also {
            setupIcons(it)
        }
    }

    private fun setupTitle(v: View) {
        // Views that are not IScreen leave the current title untouched; a null title shows as
        // empty text.
        if (v is IScreen) {
            val title = v.components.firstNotNullOfOrNull { it.title }
                ?: v.title
            setTitleText(title ?: "")
        }
    }

    fun setupTitle() {
        currentContent?.also {
            setupTitle(it)
        }
    }

    fun addOnNavigateListener(listener: (View)->Unit) {
        listOfNavigateListeners.add(listener)
    }

    /**
     * Walks the whole view tree and unbinds every EventsUtils.EventHandler found.
     */
    private fun unbindAll(v : View) {
        (v as? EventsUtils.EventHandler)?.apply {
            EventsUtils.Unbind(this)
        }
        (v as? ViewGroup)?.also { parent ->
            val childCount = parent.childCount
            if (childCount > 0) for (index in 0 until childCount) {
                val child = parent.getChildAt(index)
                unbindAll(child)
            }
        }
    }

    fun unbindAll() = unbindAll(this)

    fun sendTracking() {
        currentContent?.also {
            it.sendTracking()
        }
    }

    override fun addContent(content: View) {
        addContent(content, false)
    }
    override fun resetContent(content: View) {
        addContent(content, true)
    }

    fun addContent(content: View, isNeedResetStack: Boolean) {
        // Content from a different context is ignored without any change.
        if (context != content.context) return
        currentMovementType = nextMovementType ?: NavShellMovementType.Push
        nextMovementType = null
        Urls.checkSingleton(content)
        val lastContent = currentContent
        val newContent = content
        this.currentContent = newContent
        this.customBack = currentContent as? IScreenOnKeyBack
        lastContent?.also {
            unbindAll(it)
            it.setTag(tagLastMovementType, currentMovementType)
            removeView(it)
        }

        // A normal push moves the previous content onto the stack. A reset destroys it and every
        // stacked screen instead.
        if (!isNeedResetStack) lastContent?.also {
            onAddToStack(it)
            stack.add(it)
        } else {
            lastContent?.apply {
                destroyScreen(this)
            }
            stack.forEach { oldContent ->
                destroyScreen(oldContent)
            }
            stack.clear()
        }

        (newContent as? IScreenGetUrl)?. also { screen ->
            if (Component.injectScreen(screen) && screen is BaseScreen) {
                onInjectCallback?.invoke(screen)
            }
            screen.components.forEach {
                it.setScreen(screen)
            }
            val inAppUrl = screen.inAppUrl
            if (inAppUrl.isNotEmpty()) {
                val newInAppUrl = inAppUrl
                // If a stacked screen has the same in-app URL, it and everything above it are
                // removed. Example: [Home, A, B] pushing a new A leaves [Home]. The same instance
                // is never destroyed.
                val index = stack.indexOfFirst { (it as? IScreenGetUrl)?.inAppUrl == newInAppUrl }
                if (index != -1) {
                    while (index < stack.size) {
                        val screenToDestroy = stack.removeAt(index)
                        if (screenToDestroy != screen) destroyScreen(screenToDestroy)
                    }
                }
            }
        }

        var rootLevel = getRootLevel(newContent)
        // For a root tab, entries are popped until one with a lower root level. Example: [Home(0),
        // X, Y] pushing a non-first tab (1) pops Y and X and keeps Home; pushing the first tab (0)
        // empties the stack.
        rootLevel?.also { newRootLevel ->
            while (stack.size > 0) {
                val lastInStack = stack.last()
                val stackRootLevel = getRootLevel(lastInStack)
                if (stackRootLevel != null && newRootLevel > stackRootLevel) break
                if (lastInStack != newContent) destroyScreen(lastInStack)
                stack.remove(lastInStack)
            }
        }
        rootManager?.also {
            val firstInStack = stack.firstOrNull()
            firstInStack?.also {
                val rootLevelInStack = getRootLevel(it)
                if (rootLevelInStack != null) {
                    rootLevel = rootLevelInStack
                }
            }
            // The level of the stack's bottom entry overrides the new one when known. Unless that
            // gives 0, a home placeholder is inserted at the bottom, so back always reaches the
            // first tab.
            if (rootLevel != 0) {
                it.tabsInternal.getOrNull(it.firstIndex)?.url?.also { homeUrl ->
                    stack.add(0, UIScreenDumb(context, homeUrl))
                }
            }
        }

        // Navigation setup precedes addView so createContentLPR sees the new tabs and bottom
        // layout.
        onNavigateToScreen(newContent)
        CallbackRouter.Run(newContent, CallbackRouter.OnNavigateFirst)
        try {
            newContent.removeFromParent()
            addView(newContent, 0, createContentLPR().get())
        } catch (e: Exception) {
            // If adding fails, every other child is removed and re-added with its own layout
            // params without the new content, then the previous screen is restored through
            // requestBack.
            Logger.send("ErrorContent", e)
            lastContent?.also {
                removeView(it)
            }
            val listViews = ArrayList<View>();
            for (v in (0 until childCount).map { getChildAt(it) }) {
                if (v != newContent) {
                    if (v != null) {
                        listViews.add(v)
                    }
                }
            }
            val layoutParams = listViews.map { it.layoutParams }
            kotlin.runCatching { removeAllViews() }.onFailure { it.printStackTrace() }
            for (i in 0 until listViews.size) addView(listViews[i], layoutParams[i])
            requestBack(false)
        }
    }
    //endregion


    fun runRootUrl() {
        // Startup order: a pending Core.nextUrl in the main shell wins, with the root tab placed
        // beneath it as a placeholder. Next comes a saved debug URL list, and otherwise the root
        // tab alone.
        bind(this)
        val rootUrl = rootManager?.let {
            val selectedIndex = it.firstIndex
            it.tabsInternal.getOrNull(selectedIndex)?.url
        }
        if (isMainShell() && Core.nextUrl.get() != null) {
            rootUrl?.apply {
                stack.add(UIScreenDumb(context, this))
            }
            run(Core.nextUrl.get())
        } else if (isMainShell() && BaseApp.current.debugable &&
            Core.nextDebugableUrls.get()?.takeIf { it.isNotEmpty() } != null) {
            Core.nextDebugableUrls.get().also { list ->
                rootUrl?.also {//ensure that rootUrl is correct
                    // The saved list is made to start with the root URL pattern; every entry
                    // except the last becomes a placeholder in the stack, and the last is run.
                    if (Urls.searchUrlPattern(it) != Urls.searchUrlPattern(list.first())) {
                        list.add(0, it)
                    }
                }
                list.size.takeIf { it > 1 }?.also { size ->
                    if (size > 1) {
                        for (i in 0 until size - 1) {
                            stack.add(UIScreenDumb(context, list[i]))
                        }
                    }
                }
                run(list.last())
            }
        } else {
            rootUrl?.also { run(it) }
        }

        // If nothing was shown, the state is logged. Then the stack is popped, or the root URL is
        // run again.
        if (currentContent == null) {
            Logger.send("ErrorFirstNav", "${isMainShell()} ${BaseApp.current.debugable} ${rootUrl.toString()} ${Core.nextUrl.get()} ${Core.nextDebugableUrls.get()}", "")
            if (stack.isNotEmpty()) {
                requestBack(isNeedToMain = false)
            } else {
                if (rootUrl != null) {
                    run(rootUrl)
                }
            }
        }

        // A test URL, when set, is run after the normal start.
        IModuleLoader.urlForTest?.also {
            run(it)
        }

        if (isMainShell()) {
            // The pending URL is cleared once used, so it is not reopened on the next start.
            Core.nextUrl.saveIfNotEqual(null)
        }
    }

    override fun run(url: String) {
        // Passes this shell so the URL's screen opens here.
        Urls.runAnyUrl(context, url, this)
    }

    /**
     * Acts as the back handler and returns true on every path. Search, a custom block or a screen
     * without a back button stop here. With an empty stack the enclosing dialog is hidden, or the
     * Activity finished if there is none. Otherwise one screen is popped.
     */
    override fun isBlockBack(): Boolean {
        if (componentSearch.isBlockBack()) return true
        if (customBack?.isBlockBack() == true) return true
        if (currentContent is IScreen) {
            if ((currentContent as IScreen).hasBackButton().not()) return true
        }
        if (stack.size == 0) {
            ViewHelper.SearchParent(AbstractDialogView::class.java, this)?.also {
                it.hide()
            } ?: (context as Activity).finish()
            return true
        }
        requestBack(isNeedToMain = false)
        return true
    }


    override fun setupContentLayout(delta: Int) {
        super.setupContentLayout(delta)
        currentContent?.also {
            // The keyboard delta passes through to the content margins.
            it.layoutParams = createContentLPR(delta).get()
        }
    }

    override fun onDestroy() {
        componentKeyboard.onDestroy()
        // The main shell also releases the activity's cached views. Each one removed from the URL
        // cache is destroyed.
        if (shellId == Urls.ShellMain) {
            (context as? BaseActivity)?.cashes?.let { cashes ->
                cashes.map { { it.value as? View }() }.filterNotNull().let { cashed ->
                    cashed.forEach {
                        if (Urls.removeFromCache(it)) destroyScreen(it)
                    }
                }
            }
        }
        stack.forEach { screen ->
            if (Urls.removeFromCache(screen)) {
                destroyScreen(screen)
            }
        }
        stack.clear()
        // Detaching the current content and the shell itself is posted so it runs after the
        // current call. Failures there are only printed.
        post {
            currentContent?.also {
                kotlin.runCatching {
                    it.removeFromParent()
                    if (Urls.removeFromCache(it)) {
                        destroyScreen(it)
                    }
                }.onFailure {
                    ex -> ex.printStackTrace()
                }
            }
            kotlin.runCatching {
                this.removeFromParent()
            }.onFailure {
                it.printStackTrace()
            }
        }
    }

    fun isDarkStatusBar(): Boolean {
        return topBarColor?.isDarkColor() ?: true
    }

    /**
     * Collects matches from each stacked view in order: child screens of its components, its own
     * child screen, then the view itself. The current content is not searched.
     */
    fun <T> searchInStack(cl: Class<T>): List<T> {
        val r = ArrayList<T>()
        stack.forEach { v ->
            (v as? BaseScreen)?.components?.forEach {
                (it as? IScreenHasChild)?.screenChild?.also { screenChild ->
                    val instance = screenChild.asInstance(cl)
                    if (instance != null) r.add(instance)
                }
            }
            (v as? IScreenHasChild)?.screenChild?.also { screenChild ->
                val instance = screenChild.asInstance(cl)
                if (instance != null) r.add(instance)
            }
            val castedInstance = v.asInstance(cl)
            if (castedInstance != null) r.add(castedInstance)
        }
        return r
    }

    fun requestUpdateScreen() {
        // Sends the current screen an update carrying its own URL, as a push for that URL would.
        currentContent.let { it as? IScreenGetUrl }?.also { screen ->
            sendEventUrlUpdate(screen as View, DataResultDynamic(JsonBuilder.create().set("url", screen.inAppUrl).toString()))
        }
    }

    companion object {
        /**
         * View tag key under which each outgoing view records the movement type that removed it.
         */
        internal val tagLastMovementType = EventsUtils.Id("tagLastMovementType")
    }

    fun hasHelpOverlay(): Boolean {
        return componentShellHelp.hasHelpOverlay()
    }
}
