/*
 * Holds the top bar under the status bar padding, with left icons that start with the back button
 * and right icons. It hands parts of the work to components that get the shell: title, search,
 * tabs, keyboard and developer. The keyboard component calls setupContentLayout with its height,
 * which here relayouts the tabs, and bottomLayout changes take the same path. Touches reach the
 * keyboard component before the children, and the developer component draws over the children and
 * gets each event id given to handle. Attach, detach and onDestroy start or stop the keyboard
 * tracking.
 */
package com.session.core.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.session.core.dialog.AbstractDialogView
import com.session.core.interfaces.ISupportHelper
import com.session.core.ui.shell.ComponentShellDeveloper
import com.session.core.ui.shell.ComponentShellKeyboard
import com.session.core.ui.shell.ComponentShellSearch
import com.session.core.ui.shell.ComponentShellTabs
import com.session.core.ui.shell.ComponentShellTitle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.IconPlacement
import com.session.core.ui.shell.UIShellIconBack
import com.session.core.ui.shell.nav.BottomLayout
import com.session.core.ui.shell.nav.TopLayout
import com.session.core.ui.shell.nav.UIBaseNavShell
import com.session.core.ui.shell.nav.getOffset
import com.session.core.utils.ViewHelper
import com.garraria.Dimens
import com.garraria.Display
import com.garraria.EventsUtils
import com.garraria.modules.Helpers

/**
 * The frame around screens: the top bar (back button, icons, title, search), the bottom tabs and
 * the keyboard tracking. Screens go in as children under the bars.
 */
@SuppressLint("ViewConstructor")
open class UIShell(context: Context) : RelativeLayout(context), EventsUtils.EventHandler {

    companion object {
        /**
         * Default heights, read from Dimens on each access.
         */
        @JvmStatic
        val panelHeight: Int get() = Dimens.d50
        @JvmStatic
        val tabsHeight: Int get() = Dimens.d40
        @JvmStatic
        val tabsBottomHeight: Int get() = Dimens.d56

        @JvmField
        val eventKeyboardChange = EventsUtils.Id("UIShell_eventKeyboardChange")
        @JvmField
        val eventClickTopBar = EventsUtils.Id("UIShell_eventClickTopBar")
    }

    /**
     * Height of the top panel under the status bar; screens may change it.
     */
    var panelHeight: Int = UIShell.panelHeight
        @JvmName("getPanelHeightValue") get
        @JvmName("setPanelHeightValue") set

    val topBarContainer = RelativeLayout(context)
    private val leftIcons = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
    private val rightIcons = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
    private val uiBack = UIShellIconBack(context).apply {
        visibility = View.GONE
        setOnClickListener { onBackClick() }
    }
    /**
     * Set while the support button sits in rightIcons; setIcons clears it together with the icons,
     * so addSupportIcon can add the button again.
     */
    private var supportButton: View? = null

    val componentTitle = ComponentShellTitle(this)
    val componentSearch = ComponentShellSearch(this)
    val componentTabs = ComponentShellTabs(this)
    val componentKeyboard = ComponentShellKeyboard(this)
    /**
     * Created in init, after the top bar and search are in place.
     */
    internal val componentDeveloper: ComponentShellDeveloper

    /**
     * Runs on the back button instead of the activity's back.
     */
    var onBackPress: (() -> Unit)? = null
        /**
         * Renamed because setOnBackPress below has the same JVM signature.
         */
        @JvmName("setOnBackPressValue") set

    fun setOnBackPress(action: (() -> Unit)?) {
        onBackPress = action
    }

    var showSupportButton = true

    var topBarColor: Int? = null
        set(value) {
            field = value
            invalidate()
        }
    var topBarForegroundColor: Int? = null
        set(value) {
            field = value
            // Also tints the back button.
            uiBack.color = value
            invalidate()
        }
    var bottomBarColor: Int? = null
        set(value) {
            field = value
            invalidate()
        }

    /**
     * The colours and layouts the shell paints with.
     */
    val customTopBarColor: Int? get() = topBarColor
    val customBottomBarColor: Int? get() = bottomBarColor
    val customTopLayout: TopLayout get() = topLayout
    val customBottomLayout: BottomLayout get() = bottomLayout

    var topLayout: TopLayout = TopLayout.Panel
        set(value) {
            // Relayouts only on a real change.
            if (field != value) {
                field = value
                requestLayout()
            }
        }
    var bottomLayout: BottomLayout = BottomLayout.Navigation
        set(value) {
            if (field != value) {
                field = value
                // Reruns the keyboard relayout with the current height, so the tabs follow the new
                // layout.
                setupContentLayout(componentKeyboard.keyboardHeight)
            }
        }

    var back: Boolean = false
        @JvmName("setBackValue") set(value) {
            field = value
            uiBack.visibility = if (value) View.VISIBLE else View.GONE
        }

    fun setBack(value: Boolean) {
        back = value
    }

    var titleText: CharSequence = ""
        @JvmName("getTitleTextValue") get
        @JvmName("setTitleTextValue") set(value) {
            field = value
            invalidate()
        }

    fun getTitleText(): CharSequence = titleText

    fun setTitleText(text: CharSequence) {
        titleText = text
    }

    val leftIconsOffset: Int
        /**
         * Uses the measured width, so it is 0 before the first measure; hidden left icons count as
         * 0, while right icons are counted whatever their visibility.
         */
        @JvmName("leftIconsOffsetValue") get() = if (leftIcons.visibility == View.VISIBLE) leftIcons.measuredWidth else 0

    val rightIconsOffset: Int
        @JvmName("rightIconsOffsetValue") get() = rightIcons.measuredWidth

    fun getLeftIconsOffset(): Int = leftIconsOffset

    fun getRightIconsOffset(): Int = rightIconsOffset

    val isKeyBoardVisible: Boolean
        @JvmName("isKeyBoardVisibleValue") get() = componentKeyboard.isVisible

    fun isKeyBoardVisible(): Boolean = isKeyBoardVisible

    /**
     * The dialog the shell is shown in, if any.
     */
    val dialog: AbstractDialogView?
        get() = ViewHelper.SearchParent(AbstractDialogView::class.java, this)

    init {
        topBarContainer.addView(leftIcons, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        // The back button is the first child of leftIcons; setIcons keeps index 0 for it.
        leftIcons.addView(uiBack, LinearLayout.LayoutParams(UIShellIconBack.widthConst, LinearLayout.LayoutParams.MATCH_PARENT))
        topBarContainer.addView(rightIcons, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT).apply {
            addRule(ALIGN_PARENT_RIGHT)
        })
        addView(topBarContainer, LayoutParams(LayoutParams.MATCH_PARENT, panelHeight).apply {
            // Status bar padding; onMeasure refreshes it on each pass.
            topMargin = Display.topPadding
        })
        componentSearch.attach(topBarContainer)
        componentDeveloper = ComponentShellDeveloper(this)
        componentDeveloper.setupDeveloperMode()
    }

    fun getOffset(layout: TopLayout, view: View?): Int = layout.getOffset(view)

    private fun onBackClick() {
        // invoke returns Unit, never null, so the activity's back runs only when onBackPress is
        // unset, and nothing happens when the context is not an Activity.
        onBackPress?.invoke() ?: (context as? Activity)?.onBackPressed()
    }

    /**
     * Replaces the icons of the top bar.
     */
    fun setIcons(icons: ArrayList<DataShellIcon>) {
        // Removes every left icon after the back button.
        while (leftIcons.childCount > 1) leftIcons.removeViewAt(1)
        rightIcons.removeAllViews()
        // rightIcons was just emptied, so the support button is gone too and must be re-added with
        // addSupportIcon.
        supportButton = null
        icons.forEach { data ->
            val view = data.view?.also { custom ->
                (custom.parent as? LinearLayout)?.removeView(custom)
                custom.setOnClickListener { data.action(it) }
            } ?: UIButtonIcon(context).also { it.data = data }
            val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
            // Any placement other than Left goes to the right.
            if (data.placement == IconPlacement.Left) leftIcons.addView(view, lp) else rightIcons.addView(view, lp)
        }
        layoutIcons()
    }

    /**
     * Adds the support module's button at the right end, when the module is present.
     */
    fun addSupportIcon() {
        // Adds the button at most once until setIcons clears it.
        if (supportButton != null) return
        // Returns quietly when the support helper is absent or gives no button.
        val button = Helpers.get(ISupportHelper::class.java)?.getSupportButton(context) ?: return
        supportButton = button
        rightIcons.addView(button, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))
        layoutIcons()
    }

    fun bringSearchToFront() {
        componentSearch.bringToFront()
    }

    fun layoutIcons() {
        topBarContainer.requestLayout()
        invalidate()
    }

    /**
     * 2-argument form of UIBaseNavShell.setupFilter for this shell.
     */
    fun setupFilter(icons: ArrayList<DataShellIcon>, view: View?) {
        UIBaseNavShell.setupFilter(this, icons, view)
    }

    /**
     * Called when the keyboard height changes (delta is the keyboard height, 0 when hidden).
     */
    open fun setupContentLayout(delta: Int) {
        // The base version only relayouts the tabs and does not use delta.
        componentTabs.relayout()
    }

    open fun isBlockBack(): Boolean = componentSearch.isBlockBack()

    open fun onDestroy() {
        componentKeyboard.onDestroy()
    }

    override fun handle(eventId: Int, data: Any?) {
        // Only the event id is passed on; data is dropped.
        componentDeveloper.handle(eventId)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        (topBarContainer.layoutParams as LayoutParams).apply {
            // Reapplied on every measure, so changes to panelHeight or to the status bar padding
            // take effect even though no setter calls requestLayout.
            topMargin = Display.topPadding
            height = panelHeight
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The keyboard component sees each touch first but does not consume it; dispatch always
        // continues to the children.
        componentKeyboard.dispatchTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // Drawn after the children, so the developer overlay sits on top.
        componentDeveloper.draw(canvas)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Starts keyboard tracking; onDetachedFromWindow stops it before the view leaves the
        // window.
        componentKeyboard.onAttach()
    }

    override fun onDetachedFromWindow() {
        componentKeyboard.onDetach()
        super.onDetachedFromWindow()
    }
}
