/*
 * Loads data of type D through an abstract request and its args. While loading or after a failure
 * it hides its children and shows an overlay; results go to onSetValue, wrapped in the
 * InvokeHelper Before/After hooks. Loading starts in onAttached: the first onMeasure triggers it
 * once and every later attach repeats it, while the first attach itself is skipped. Responses
 * arrive in handle and count only when their token matches request.getToken for the argsCache
 * snapshot. After an error while offline, an IntervalService polls connectivity and calls
 * requestUpdate once the device is online.
 */
package com.session.core.ui

import android.content.Context
import android.view.View
import com.session.core.utils.InvokeHelper
import com.session.core.utils.ResponceUtil
import com.garraria.EventsUtils
import com.garraria.IntervalService
import com.garraria.Logger
import com.garraria.ThreadHelper
import com.garraria.shorts.LPR
import com.garraria.updater.Request
import java.io.Serializable

abstract class BaseRequestView<D : Serializable>(context: Context) : EventsUtils.BindedRelativeLayout(context) {
    private val uiProgress = UIProgressAndTryAgainScreen(context)

    /**
     * When false, onAttached only shows progress and requestUpdate sends nothing.
     */
    protected var hasRequestAndArgs: Boolean = true
    /**
     * Set when cached data was shown while a request ran. A later error then keeps that content
     * instead of showing try-again.
     */
    private var hasCache = false
    var isAttached: Boolean = false
        private set
    /**
     * When true, every attach re-reads the cache and sends a request, as on the first attach.
     */
    private var isEveryFirst = false
    /**
     * True while a request is outstanding. handle ignores all events while it is false, and
     * requestUpdate will not send a second request.
     */
    private var isRequest = false
    private var isShowCacheUntilProgress = false
    private var hasActualData = false

    /**
     * Makes the first attach skip onAttached, because the first onMeasure runs it instead.
     */
    private var isInit = true
    private var isFirstInit = true
    private var isFirst = true
    /**
     * When true, a cached response is shown on the first load only with isShowCacheUntilProgress,
     * and a network request is still sent.
     */
    private var isNeedFirst = true
    /**
     * Snapshot of args taken in onAttached and used for cache reads, tokens and retries.
     * requestUpdate sends with fresh getParams(), but handle still matches tokens against this
     * snapshot.
     */
    private lateinit var argsCache: Array<Any?>
    // Repeats the request once the network is back online
    private val service: IntervalService = object : IntervalService() {
        override fun getTimeout(): Int {
            return 1000
        }

        override fun process() {
            if (ResponceUtil.isOnline()) {
                requestUpdate()
                stop()
            }
        }
    }

    init {
        addView(uiProgress, LPR.create().get())
    }

    abstract val request: Request<D>

    internal fun getParams(): Array<Any?> {
        return args
    }

    abstract val args: Array<Any?>

    abstract fun onSetValue(value: D)

    /**
     * Example on first load with cache present: if isNeedFirst is false, the cache is shown,
     * hasActualData becomes true and no request is sent. If isNeedFirst is true, progress (or the
     * cache, with isShowCacheUntilProgress) is shown and a request is sent. On a plain re-attach,
     * a view that already has data is just shown; otherwise progress is shown and a request is
     * sent.
     */
    private fun onAttached2() {
        try {
            if (isRequest || isEveryFirst || isFirst) {
                val response = request.getCacheData(*argsCache)
                if (!isRequest && !isNeedFirst && response != null) {
                    setNormal()
                    try {
                        InvokeHelper.Run(this, InvokeHelper.BeforeOnSetValue, null, response)
                        hasActualData = true
                        onSetValue(response)
                        InvokeHelper.Run(this, InvokeHelper.AfterOnSetValue, null, response)
                    } catch (e: Exception) {
                        Logger.send(e)
                    }

                } else {
                    hasActualData = false
                    // Cached data shown here counts as stale: hasActualData stays false, while
                    // hasCache lets an error leave this content in place.
                    if (isShowCacheUntilProgress && response != null) {
                        setNormal()
                        try {
                            InvokeHelper.Run(this, InvokeHelper.BeforeOnSetValue, null, response)
                            onSetValue(response)
                            InvokeHelper.Run(this, InvokeHelper.AfterOnSetValue, null, response)
                            hasCache = true
                        } catch (e: Exception) {
                            Logger.send(e)
                        }

                    } else {
                        setProgress()
                    }
                    isRequest = true
                    request.Send(*argsCache)
                }
            } else if (!hasActualData) {
                setProgress()
                isRequest = true
                request.Send(*argsCache)
            } else {
                setNormal()
            }
            isFirst = false
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun setNormal() {
        setVisibilityForChildren(View.VISIBLE)
        uiProgress.setNormal()
    }

    private fun setTryAgain(response: Request.RequestResponse<*>) {
        setVisibilityForChildren(View.INVISIBLE)
        uiProgress.setTryAgain(response) {
            // The retry resends with argsCache, so its response token matches what handle expects.
            isRequest = true
            setProgress()
            request.Send(*argsCache)
        }
    }

    private fun setVisibilityForChildren(visibility: Int) {
        (0 until childCount)
                .map { getChildAt(it) }
                .forEach { it.visibility = visibility }
    }

    /**
     * A response whose token differs, such as one for other args, is ignored and isRequest stays
     * true. Non-Serializable data leaves the view visible without calling onSetValue.
     */
    override fun handle(e: Int, data: Any?) {
        if (isRequest && request.hasOKEvent(e)) {
            val responce = data as? Request.RequestResponse<*>
            if (responce != null) {
                val t = request.getToken(*argsCache)
                if (responce.token == t) {
                    isRequest = false
                    setNormal()
                    val serializable = responce.data as? Serializable

                    if (serializable != null) {
                        try {
                            InvokeHelper.Run(this, InvokeHelper.BeforeOnSetValue, null, serializable)
                            hasActualData = true
                            onSetValue(serializable as D)
                            InvokeHelper.Run(this, InvokeHelper.AfterOnSetValue, null, serializable)
                        } catch (ex: Throwable) {
                            Logger.send("Error", ex)
                        }

                    }
                }
            }
        } else if (isRequest && request.hasErrorEvent(e)) {
            val response = data as Request.RequestResponse<*>
            if (response.token == request.getToken(*argsCache)) {
                isRequest = false
                // When cached content is on screen, the error leaves it unchanged. Otherwise
                // try-again is shown, and polling starts if the device is offline.
                if (!hasCache) {
                    setTryAgain(response)
                    if (!ResponceUtil.isOnline())
                        service.start()
                }
            }
        }

    }

    fun hasActualData(): Boolean {
        return hasActualData
    }

    protected fun onAttached() {
        if (hasRequestAndArgs) {
            argsCache = getParams()
            //Предзагрузка
            if (!request.hasMemoryCacheData(*argsCache) && (isRequest || isEveryFirst || isFirst)) {
                setProgress()
                ThreadHelper.execute(
                        {
                            request.getCacheData(*argsCache)
                        },
                        {
                            if (isAttached)
                                onAttached2()
                        })
            } else {
                onAttached2()
            }
        } else {
            setProgress()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        isAttached = true
        if (isInit) {
            isInit = false
        } else {
            onAttached()
        }

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        isAttached = false
        // Stops any connectivity polling, so a detached view never re-requests.
        service.stop()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Runs the first load once, on the first measure pass.
        if (isFirstInit) {
            isFirstInit = false
            onAttached()
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun requestUpdate() {
        if (hasRequestAndArgs) {
            if (isRequest) {
                return
            }
            isRequest = true
            request.Send(*getParams())
        }
    }

    fun setEveryAttachFirst(everyAttachFirst: Boolean) {
        isEveryFirst = everyAttachFirst
    }

    /**
     * Makes the next onAttached act like a first load. Because isInit becomes false, the next
     * attach loads directly; isFirstInit is not reset.
     */
    protected fun setIninialState() {
        isRequest = false
        isInit = false
        hasCache = false
        isFirst = true
        hasActualData = false
    }

    fun setNeedFirstRequest(isNeedFirst: Boolean) {
        this.isNeedFirst = isNeedFirst
    }

    protected fun setProgress() {
        setVisibilityForChildren(View.INVISIBLE)
        uiProgress.setProgress()
    }

    protected fun setProgressOnly() {
        setVisibilityForChildren(View.INVISIBLE)
        uiProgress.setProgressOnly()
    }

    fun setShowCacheUntilProgress(showCacheUntilProgress: Boolean) {
        isShowCacheUntilProgress = showCacheUntilProgress
    }
}
