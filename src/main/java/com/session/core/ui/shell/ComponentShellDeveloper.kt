/*
 * Adds a hidden developer overlay and gesture unlock to the shell's top bar. A horizontal swipe on
 * the bar arms a tap counter, and rapid taps then turn developer mode off, open the moderator
 * dialog or show admin actions. When developer mode is on, draw paints a thin coloured strip and a
 * line of identifiers, version and screen details over the top of the shell. The mode flags are
 * cached fields refreshed only by setupDeveloperMode, which handle calls when one of the three
 * related settings changes; until then isDeveloper is false and nothing is drawn.
 */
package com.session.core.ui.shell

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.graphics.Canvas
import android.text.TextPaint
import android.view.MotionEvent
import com.session.core.Core
import com.session.core.api.RequestProfile
import com.session.core.data.DataResultProfile
import com.session.core.dialog.DialogModerator
import com.session.core.extensions.isDarkColor
import com.session.core.interfaces.IShellHelper
import com.session.core.ui.UIShell
import com.session.core.ui.shell.nav.IScreen
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.ui.shell.nav.getFullInAppUrl
import com.garraria.AppResources
import com.garraria.DeviceInfo
import com.garraria.Dimens
import com.garraria.Display
import com.garraria.EventsUtils
import com.garraria.DeviceInfo as Identity
import com.garraria.Logger
import com.garraria.Paints
import com.garraria.modules.Helpers
import kotlin.math.abs

@SuppressLint("ResourceType")
internal class ComponentShellDeveloper(private val shell: UIShell) {

    private var activityManager: ActivityManager =
        context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

    private val context: Context get() = shell.context
    private val paintTextDeveloper: TextPaint = TextPaint().apply {
        isAntiAlias = true
        textSize = AppResources.getRealSizeInt(6).toFloat()
    }
    private var xStart: Float = 0f
    private var countClickDeveloper: Int = 0
    /**
     * Timestamp the next tap is measured against; it can be set up to a second in the future to
     * open a counting window.
     */
    private var lastClickDeveloper: Long? = 0L
    private var isHistoryClick: Boolean = false
    private var isDeveloper: Boolean = false
    private var isTestDomain: Boolean = false
    private var isSuperDeveloper: Boolean = false
    var developerText: String? = ""

    init {
        setTopbarOnClick()
    }


    @SuppressLint("ClickableViewAccessibility")
    private fun setTopbarOnClick() {
        shell.topBarContainer.setOnTouchListener { view, motionEvent ->
            try {
                val xEnd = motionEvent.x
                // ACTION_DOWN stores the start x so ACTION_UP can measure how far the finger
                // travelled.
                if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                    xStart = xEnd
                } else if (motionEvent.action == MotionEvent.ACTION_UP) {
                    // A short move outside a counting window counts as an ordinary top-bar tap and
                    // returns early; during a counting window it falls through so the click
                    // listener counts it.
                    if (abs(xStart - xEnd) < Dimens.d40 && System.currentTimeMillis() - lastClickDeveloper!! >= 400) {
                        // The top-bar event fires only for a UINavShell without a help overlay,
                        // since a null result is not equal to false.
                        if ((shell as? UINavShell)?.componentShellHelp?.hasHelpOverlay() == false) {
                            EventsUtils.Event(UIShell.eventClickTopBar)
                        }
                        return@setOnTouchListener view.onTouchEvent(motionEvent)
                    }
                    // A leftward swipe longer than d150 arms the normal sequence; setting the time
                    // one second ahead means later taps pass the under-400 ms check until about
                    // 1.4 s after the swipe.
                    if (xStart - xEnd > Dimens.d150) {
                        countClickDeveloper = 0
                        lastClickDeveloper = System.currentTimeMillis() + 1000
                        isHistoryClick = false
                    } else if (xStart - xEnd < -Dimens.d150) {
                        if (Core.Developer.get() as Boolean) {
                            countClickDeveloper = 0
                            lastClickDeveloper = System.currentTimeMillis() + 1000
                            isHistoryClick = true
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.send(e)
            }
            view.onTouchEvent(motionEvent)
        }
        shell.topBarContainer.setOnClickListener {
            try {
                // Each counted tap resets the timestamp to now, so taps must stay under 400 ms
                // apart or the count drops to zero.
                if (System.currentTimeMillis() - lastClickDeveloper!! < 400) {
                    countClickDeveloper++
                    if (!isHistoryClick && countClickDeveloper > 8) {
                        countClickDeveloper = 0
                        lastClickDeveloper = 0
                        if (Core.Developer.get() as Boolean) {
                            Core.Developer.save(false)
                            Core.SuperDeveloper.save(false)
                        } else {
                            DialogModerator(context).show()
                        }
                    } else if (isHistoryClick && countClickDeveloper > 2) {
                        countClickDeveloper = 0
                        lastClickDeveloper = 0
                        Helpers.get(IShellHelper::class.java)?.showAdminActions(context)
                    }
                    lastClickDeveloper = System.currentTimeMillis()
                } else {
                    countClickDeveloper = 0
                }
            } catch (e: Exception) {
                Logger.send(e)
            }
        }
    }

    fun draw(canvas: Canvas) {
        if (isDeveloper) {
            // Free memory appears only for super developers; 2147483648 available bytes divided by
            // 1048576 gives "2048mb".
            val memory = if (Core.SuperDeveloper.get() as Boolean) ActivityManager.MemoryInfo()
                .also { activityManager.getMemoryInfo(it) }.let { "${it.availMem / 1048576}mb" }
            else ""
            val text = StringBuilder().apply {
                append("id${Identity.ID()}")
                // Profile id and member id are added only when cached profile data exists, each
                // preceded by three spaces.
                append((RequestProfile.cacheData as DataResultProfile?)?.id?.let { "   $it" } ?: "")
                append((RequestProfile.cacheData as DataResultProfile?)?.member_id?.let { "   $it" }
                    ?: "")
                append("   ${DeviceInfo.getAppVersionName()}")
                append("   ${DeviceInfo.getAppVersionCode()}   $memory")
                // The full in-app URL is added only when the current view implements IScreen.
                append((shell as? UINavShell)?.currentView?.let { view ->
                    (view as? IScreen)?.let { getFullInAppUrl(it) }?.let {
                        "   $it"
                    }
                } ?: "")
            }.toString()
            // The strip is d3 tall across the shell's full width at the very top.
            Paints.Rect.set(0, 0, shell.measuredWidth, Dimens.d3)
            // The dark check uses the custom top-bar colour when one is set, so the strip and text
            // stay readable on it.
            val isDarkBar = if (shell is UINavShell) {
                (shell.customTopBarColor ?: 0xFF613BFE.toInt()).isDarkColor()
            } else 0xFF613BFE.toInt().isDarkColor()
            // Test domain takes priority over super developer, which takes priority over plain
            // developer; the last two each pick one of two colours depending on isDarkBar.
            Paints.FillPaint.color = when {
                isTestDomain -> 0xFFFF0000.toInt()
                isSuperDeveloper -> if (isDarkBar) 0xFF00FFFF.toInt() else 0xFF0000FF.toInt()
                else -> if (isDarkBar) 0xFF00FF00.toInt() else 0xFF00AA00.toInt()
            }
            paintTextDeveloper.color = Paints.FillPaint.color
            canvas.drawRect(Paints.Rect, Paints.FillPaint)
            // Text is centred horizontally and placed d10 below the status-bar padding.
            canvas.drawText(
                text,
                (shell.measuredWidth - paintTextDeveloper.measureText(text)) / 2,
                (Dimens.d10 + Display.topPadding).toFloat(),
                paintTextDeveloper
            )
            // A local copy lets the mutable property be smart-cast to non-null for the check and
            // the draw call.
            val developerText = developerText
            // Extra developer text is drawn left-aligned, one text size in from the edge, below
            // the main line.
            if (developerText != null && developerText.isNotEmpty()) canvas.drawText(
                developerText, paintTextDeveloper.textSize, (Display.topPadding + Dimens.d18).toFloat(),
                paintTextDeveloper
            )
        }
    }

    fun handle(action: Int) {
        if (action == Core.Developer.id || action == Core.TestDomain.id || action == Core.SuperDeveloper.id) {
            setupDeveloperMode()
        }
    }

    fun setupDeveloperMode() {
        isDeveloper = Core.Developer.get() as Boolean
        isTestDomain = Core.TestDomain.get() as Boolean
        isSuperDeveloper = Core.SuperDeveloper.get() as Boolean
        // invalidate makes the shell redraw, so draw shows or hides the overlay with the new
        // flags.
        shell.invalidate()
    }
}
