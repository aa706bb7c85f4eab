/*
 * Routes named events to one replaceable handler. Run passes the object, a reason string and
 * optional extras to onInvoke and returns the handler's result. While no handler is set, every
 * call returns null. Each reason constant is a static field that Java callers can use.
 */
package com.garraria

object CallbackRouter {
    /**
     * Only one handler is held; assigning a new lambda replaces the previous one.
     */
    var onInvoke: ((o: Any, r: String, p: String?, ready: Any?) -> Any?)? = null

    // Forwards the call to the registered handler, if any
    @JvmStatic
    fun Run(obj: Any, reason: String, p: String? = null, ready: Any? = null): Any? {
        return onInvoke?.invoke(obj, reason, p, ready)
    }

    @JvmStatic
    fun Run(obj: Any, reason: String) = Run(obj, reason, null, null)


    @JvmField val ReasonInit = "ReasonInit"
    @JvmField val AfterSetData = "ReasoneSetData"
    @JvmField val BeforeSetData = "ReasonBeforeSetData"

    @JvmField val OnCreate = "onCreate"
    @JvmField val OnStart = "onStart"
    @JvmField val OnConfigApply = "OnConfigApply"
    @JvmField val OnNavigate = "OnNavigate"
    @JvmField val OnNavigateFirst = "OnNavigateFirst"
    @JvmField val OnShowDialog = "OnShowDialog"
    @JvmField val OnEvent = "OnEvent"


    @JvmField val MyFunctions = "MyFunctions"

    @JvmField val RequestPrice = "RequestPrice"
    @JvmField val ConnectionError = "ConnectionError"

    @JvmField val BeforeOnSetValue = "BeforeOnSetValue"
    @JvmField val AfterOnSetValue = "AfterOnSetValue"

    @JvmField val ApplicationCrash = "ApplicationCrash"

    @JvmField val OnRunInAppUrl = "OnRunInAppUrl"

    @JvmField val OnSendRequest = "OnSendRequest"
    @JvmField val OnResponce = "OnResponce"

    @JvmField val OnScreenLayout = "OnScreenLayout"
    @JvmField val OnShellSetContent = "OnShellSetContent"
}
