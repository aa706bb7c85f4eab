package com.session.core.components

import com.session.core.ui.shell.nav.BaseScreen
import com.garraria.updater.Request
import java.io.Serializable

/**
 * Loads one request with fixed args for a screen and hands each result to send.
 */
class SimpleRequestComponentScreen<D : Serializable>(
    baseScreen: BaseScreen,
    private val request: Request<D>,
    private val args: Array<out Any?>,
    private val send: (D) -> Unit
) : BaseRequestComponentScreen<D>(baseScreen) {

    override fun getArgs(): Array<Any?> = arrayOf(*args)

    override fun getRequest(): Request<D> = request

    override fun onSetValue(value: D) = send(value)
}

/**
 * Loads getQuery with args into the screen (progress and try-again included) and calls send with
 * each result.
 */
fun <D : Serializable> setRequest(uI: BaseScreen, getQuery: Request<D>, args: Array<out Any?>, send: (D) -> Unit): SimpleRequestComponentScreen<D> =
    SimpleRequestComponentScreen(uI, getQuery, args, send).also { uI.addComponent(it) }

@JvmName("setRequestTo")
fun <D : Serializable> BaseScreen.setRequest(request: Request<D>, args: Array<out Any?>, send: (D) -> Unit): SimpleRequestComponentScreen<D> =
    setRequest(this, request, args, send)
