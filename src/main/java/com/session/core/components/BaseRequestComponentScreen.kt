/*
 * Loads a value of type D through a Request and shows it in a host screen, covering the screen
 * with a shared progress and try-again view while the value is missing. On attach, onAttached
 * captures the arguments and may read the cache off the main thread before onDataPrepared picks
 * one path: show the cached value, send a request, or both. Responses reach handle, which accepts
 * only those whose token matches the captured arguments. Each value goes to onSetValue between
 * InvokeHelper BeforeOnSetValue and AfterOnSetValue calls. After an error with no cached value
 * shown and no connection, a periodic task sends the request again once the device is back online.
 */
package com.session.core.components

import android.view.View
import com.session.core.extensions.getChildren
import com.session.core.extensions.invisible
import com.session.core.extensions.removeFromParent
import com.session.core.extensions.visible
import com.session.core.interfaces.IGeetestHelper
import com.session.core.ui.UIProgressAndTryAgainScreen
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreen
import com.session.core.utils.InvokeHelper
import com.session.core.utils.ResponceUtil
import com.garraria.Logger
import com.garraria.IntervalService as PeriodicTask
import com.garraria.ThreadHelper
import com.garraria.shorts.LPR
import com.garraria.updater.Request
import java.io.Serializable

abstract class BaseRequestComponentScreen<D : Serializable>(private val baseScreen: BaseScreen) : IComponentScreen() {

    /**
     * Set when a cached value passes as current or a matching OK response is applied; cleared
     * whenever onDataPrepared sends a fresh request and by setIninialState.
     */
    private var hasActualData = false
    /**
     * Checked before sending in onDataPrepared and requestUpdate, and at the start of handle,
     * where it makes every event ignored.
     */
    var isCanceled = false

    /**
     * Captured in onAttached; sends from onDataPrepared and the try-again callback pass a clone,
     * and handle compares response tokens with the token built from it.
     */
    private lateinit var argsCache: Array<Any?>
    /**
     * View tag key on baseScreen under which the progress view is stored, so a later component on
     * the same screen reuses the same view.
     */
    private val tagProgress = -1577058304
    /**
     * When false, onAttached only shows progress and requestUpdate does nothing.
     */
    protected var hasRequestAndArgs = true
    /**
     * Only the children this class hid, so restoring never shows views that were hidden by other
     * code.
     */
    private val listOfInvisible = mutableListOf<View>()

    // Repeats the request once the device is back online
    private val service = object : PeriodicTask() {

        override fun getTimeout(): Int {
            return 1000
        }

        override fun process() {
            if (ResponceUtil.isOnline()) {
                requestUpdate()
                // Stopping after the first online check means one retry per start.
                stop()
            }
        }
    }

    /**
     * A stored progress view is taken off its current parent first, because Android refuses
     * addView for a view that already has a parent.
     */
    private val uiProgress = baseScreen.getTag(tagProgress)
        .takeIf { it is UIProgressAndTryAgainScreen }
        ?.let {
            it as UIProgressAndTryAgainScreen
            it.removeFromParent()
            it
        }
        ?: run {
            UIProgressAndTryAgainScreen(baseScreen.context).also {
                baseScreen.setTag(tagProgress, it)
            }
        }

    init {
        baseScreen.addView(uiProgress, LPR.create().get())
    }

    abstract fun getArgs(): Array<Any?>

    abstract fun getRequest(): Request<D>

    abstract fun onSetValue(value: D)

    /**
     * True from each send until a matching OK or error response arrives.
     */
    private var isRequest = false
    /**
     * When true, a cached value alone does not count as loaded on the first pass; a request is
     * still sent.
     */
    private var isNeedFirst = true
    private var isFirst = true
    /**
     * Makes every attach take the first-load path, not only the first one.
     */
    private var isEveryFirst = false
    /**
     * Set when a cached value was shown while a request runs, so a later error keeps that value
     * instead of showing try-again.
     */
    private var hasCache = false
    private var isShowCacheUntilProgress = false
    private var isTransparentProgress = false

    fun hasActualData(): Boolean = hasActualData

    /**
     * Example: first attach, isNeedFirst true, isShowCacheUntilProgress true and a cached value
     * present; the value is shown, hasCache becomes true, a request is sent and hasActualData
     * stays false until the response. Without a cached value the progress view is shown instead.
     * On later attaches with no pending request, a missing value is requested again and a present
     * one only restores the normal view.
     */
    private fun onDataPrepared() {
        try {
            if (isRequest || isEveryFirst || isFirst) {
                val data = getRequest().getCacheData(*argsCache)
                if (isRequest || isNeedFirst || data == null) {
                    hasActualData = false
                    if (isShowCacheUntilProgress && data != null) {
                        setNormal()
                        try {
                            InvokeHelper.Run(baseScreen, InvokeHelper.BeforeOnSetValue, null, data)
                            onSetValue(data)
                            InvokeHelper.Run(baseScreen, InvokeHelper.AfterOnSetValue, null, data)
                            hasCache = true
                        } catch (e: Exception) {
                            Logger.send(e)
                        }
                    } else {
                        setProgress()
                    }
                    if (!isCanceled) {
                        isRequest = true
                        getRequest().Send(*argsCache.clone())
                    }
                } else {
                    setNormal()
                    try {
                        InvokeHelper.Run(baseScreen, InvokeHelper.BeforeOnSetValue, null, data)
                        hasActualData = true
                        onSetValue(data)
                        InvokeHelper.Run(baseScreen, InvokeHelper.AfterOnSetValue, null, data)
                    } catch (e: Exception) {
                        Logger.send(e)
                    }
                }
            } else if (!hasActualData) {
                setProgress()
                if (!isCanceled) {
                    isRequest = true
                    getRequest().Send(*argsCache.clone())
                }
            } else {
                setNormal()
            }
            // Skipped when something outside the inner catches throws, so a failed pass leaves
            // isFirst true and the next attach takes the first-load path again.
            isFirst = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Events are taken only while not canceled, and, except for a captcha result, only while a
     * request is pending. The token must match the one built from argsCache, so responses to
     * other arguments are ignored.
     */
    override fun handle(integer: Int, args: Any?) {
        if ((isRequest || integer == IGeetestHelper.eventCaptchaResult) && !isCanceled) {
            if (getRequest().hasOKEvent(integer)) {
                (args as? Request.RequestResponse<*>)?.let { r ->
                    if (r.token == getRequest().getToken(*argsCache.clone())) {
                        isRequest = false
                        setNormal()
                        (r.data as? D)?.let {
                            try {
                                InvokeHelper.Run(baseScreen, InvokeHelper.BeforeOnSetValue, null, it)
                                hasActualData = true
                                onSetValue(it)
                                InvokeHelper.Run(baseScreen, InvokeHelper.AfterOnSetValue, null, it)
                            } catch (t: Throwable) {
                                Logger.send("Error", t)
                            }
                        }
                    }
                }
            } else {
                if (getRequest().hasErrorEvent(integer)) {
                    (args as Request.RequestResponse<*>).let { r ->
                        if (r.token == getRequest().getToken(*argsCache.clone())) {
                            isRequest = false
                            // With no cached value on screen the try-again view appears, and the
                            // periodic task starts only when offline.
                            if (hasCache) {
                                setNormal()
                            } else {
                                setTryAgain(r)
                                if (!ResponceUtil.isOnline()) {
                                    service.start()
                                }
                            }
                        }
                    }
                } else if (integer == IGeetestHelper.eventCaptchaResult) {
                    // A captcha result triggers a new request only while the try-again view is
                    // shown.
                    if (uiProgress.isTryAgain()) {
                        requestUpdate()
                    }
                }
            }
        }
    }

    override fun onAttachScreen(screen: IScreen) {
        super.onAttachScreen(screen)
        onAttached()
    }

    /**
     * When the memory cache lacks the value and a first-load or pending path applies, the progress
     * view is put in its normal state and a cache read plus callback go to ThreadHelper.execute;
     * the callback runs onDataPrepared only if getScreen is non-null.
     */
    protected fun onAttached() {
        if (hasRequestAndArgs) {
            argsCache = getParams()
            if (!getRequest().hasMemoryCacheData(*argsCache)) {
                if (isRequest || isEveryFirst || isFirst) {
                    setProgress(true)
                    ThreadHelper.execute({
                        getRequest().getCacheData(*argsCache)
                    }, { d: D? ->
                        getScreen()?.let {
                            onDataPrepared()
                        }
                    })
                } else {
                    onDataPrepared()
                }
            } else {
                onDataPrepared()
            }
        } else {
            setProgress()
        }
    }

    /**
     * 0 equals View.VISIBLE and restores the recorded children; any other value hides the visible
     * ones except the progress view, and a second hide finds none still visible, so none is
     * recorded twice.
     */
    private fun setVisibilityForChildren(i: Int) {
        if (i == 0) {
            for (v in listOfInvisible) {
                v.visible()
            }
            listOfInvisible.clear()
        } else {
            for (v in baseScreen.getChildren()) {
                if (v.visibility == View.VISIBLE && v !is UIProgressAndTryAgainScreen) {
                    listOfInvisible.add(v)
                    v.invisible()
                }
            }
        }
    }

    override fun onDetachScreen() {
        super.onDetachScreen()
        service.stop()
    }

    /**
     * Does nothing while a request is pending; with showProgress true the progress view is shown
     * even when isCanceled then stops the send. Arguments come fresh from getParams, not from
     * argsCache.
     */
    fun requestUpdate(showProgress: Boolean = false) {
        if (hasRequestAndArgs) {
            if (isRequest) {
                return
            }
            if (showProgress) {
                setProgress()
            }
            if (isCanceled) {
                return
            }
            isRequest = true
            getRequest().Send(*getParams())
        }
    }

    fun setEveryAttachFirst(isEveryFirst: Boolean): BaseRequestComponentScreen<D> {
        this.isEveryFirst = isEveryFirst
        return this
    }

    /**
     * Resets the flags so the next onDataPrepared takes the first-load path with no cached value
     * counted as shown.
     */
    protected fun setIninialState() {
        isFirst = true
        isRequest = false
        hasCache = false
        hasActualData = false
    }

    fun setNeedFirstRequest(isNeedFirst: Boolean) {
        this.isNeedFirst = isNeedFirst
    }

    internal fun getParams(): Array<Any?> = getArgs()

    fun setNormal() {
        setVisibilityForChildren(0)
        uiProgress.setNormal()
    }

    /**
     * Transparent mode leaves the children visible under the progress view; isNormal shows the
     * view's normal state instead of its progress state.
     */
    protected fun setProgress(isNormal: Boolean = false) {
        if (isTransparentProgress) {
            setVisibilityForChildren(0)
        } else {
            setVisibilityForChildren(View.INVISIBLE)
        }
        if (isNormal) {
            uiProgress.setNormal()
        } else {
            uiProgress.setProgress()
        }
    }

    /**
     * Hides the children even in transparent mode.
     */
    protected fun setProgressOnly() {
        setVisibilityForChildren(View.INVISIBLE)
        uiProgress.setProgressOnly()
    }

    fun setShowCacheUntilProgress(isShowCacheUntilProgress: Boolean): BaseRequestComponentScreen<D> {
        this.isShowCacheUntilProgress = isShowCacheUntilProgress
        return this
    }

    fun setTransparentProgress(): BaseRequestComponentScreen<D> {
        isTransparentProgress = true
        return this
    }

    /**
     * The retry callback marks a request pending, shows progress and resends the captured
     * arguments, so its response still matches the token checked in handle.
     */
    private fun setTryAgain(response: Request.RequestResponse<*>) {
        if (isTransparentProgress) {
            setVisibilityForChildren(0)
        } else {
            setVisibilityForChildren(View.INVISIBLE)
        }
        uiProgress.setTryAgain(response) {
            isRequest = true
            setProgress()
            getRequest().Send(*argsCache.clone())
        }
    }
}
