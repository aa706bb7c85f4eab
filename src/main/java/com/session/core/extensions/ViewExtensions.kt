package com.session.core.extensions

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garraria.recycle.UIArrayRecycle

/**
 * Sets a click listener that runs [block] with the clicked view as receiver. A [ClickException]
 * thrown by the block ends it silently.
 */
fun View.click(block: ViewClickObject.() -> Unit) {
    setOnClickListener {
        try {
            block(ViewClickObject(it))
        } catch (e: ClickException) {
            // ended on purpose
        }
    }
}

@JvmName("clickOn")
fun click(view: View, block: ViewClickObject.() -> Unit) = view.click(block)

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

@JvmName("goneView")
fun gone(view: View) = view.gone()

@JvmName("visibleView")
fun visible(view: View) = view.visible()

@JvmName("invisibleView")
fun invisible(view: View) = view.invisible()

/**
 * Detaches the view from its parent, if it has one.
 */
fun View.removeFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}

@JvmName("removeViewFromParent")
fun removeFromParent(view: View) = view.removeFromParent()

fun View.setBackgroundSafe(drawable: Drawable?) {
    background = drawable
}

fun setBackgroundResourceSafe(view: View, resId: Int) {
    view.setBackgroundResource(resId)
}

fun View.setClipToOutlineSafe(clip: Boolean) {
    clipToOutline = clip
}

fun View.elevationSafe(value: Float) {
    elevation = value
}

/**
 * The same padding on all four sides.
 */
fun View.setPaddings(padding: Int) {
    setPadding(padding, padding, padding, padding)
}

val View.isAttachedToWindowSafe: Boolean
    get() = isAttachedToWindow

/**
 * A snapshot of the group's children, in order.
 */
@get:JvmName("childrenList")
val ViewGroup.children: List<View>
    get() = getChildren()

fun ViewGroup.getChildren(): List<View> = (0 until childCount).map { getChildAt(it) }

/**
 * The receiver cast to [cl], or null when it is not an instance of it.
 */
fun <T> Any.asInstance(cl: Class<T>): T? = if (cl.isInstance(this)) cl.cast(this) else null

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Runs [block] later on the main thread.
 */
fun postMainThread(block: () -> Unit) {
    mainHandler.post(block)
}

/**
 * Calls [callback] with the new text after every change.
 */
fun TextView.addTextWatcher(callback: (Editable) -> Unit): TextWatcher {
    val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            if (s != null) callback(s)
        }
    }
    addTextChangedListener(watcher)
    return watcher
}

/**
 * The list (UIArrayRecycle) this view is shown in, or null.
 */
private fun View.findParentList(): UIArrayRecycle? {
    var parent = parent
    while (parent != null) {
        if (parent is UIArrayRecycle) return parent
        parent = parent.parent
    }
    return null
}

/**
 * Sends [action] to the list this view is a row of (or is inside of): its listener for the action
 * gets this view, the row's position and [data]. False when no list or listener takes it.
 */
fun View.performAction(action: String, data: Any? = null): Boolean {
    val list = findParentList() ?: return false
    return list.performAction(this, action, list.getPosition(this), data)
}

/**
 * Sends [action] with its own [id] instead of the row's position.
 */
fun View.performAction(action: String, id: Int, data: Any?): Boolean =
    findParentList()?.performAction(this, action, id, data) ?: false

@JvmName("performActionOf")
fun performAction(view: View, action: String, data: Any? = null): Boolean = view.performAction(action, data)
