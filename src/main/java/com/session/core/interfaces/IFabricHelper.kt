package com.session.core.interfaces

/**
 * Crash reports and purchase and custom analytics events.
 */
interface IFabricHelper {
    fun initFabric()

    /**
     * Attaches the user and [history] (the report id or text) to the next crash report.
     */
    fun setCrashInfo(history: String)

    fun log(tag: String?, message: String?)

    fun createPurchaseEvent(): IFabricPurchaseEvent

    fun logPurchase(event: IFabricPurchaseEvent)

    fun onCustomEvent(eventName: String?, attr: Map<String, String>)
}
