/*
 * Implements ImageTarget without a view, so a loaded bitmap goes to a callback instead of being
 * displayed. The callback runs at most once, from Set or setNull, and is then dropped. The
 * view-related methods do nothing.
 */
package com.garraria.image

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import com.garraria.AppContext
import com.garraria.ui.ImageTarget

class FakeImage(
    private var block: ((Bitmap?) -> Unit)?
) : ImageTarget {
    private var _tag: Any? = null
    override fun setTag(tag: Any?) {
        _tag = tag
    }

    override fun getTag(): Any? {
        return _tag
    }

    override fun Clear() {
        _tag = null
    }

    override fun onAnimate() {

    }

    override fun onAsyncSet(b: Bitmap?) {

    }

    override fun setOnClickListener(l: View.OnClickListener?) {

    }

    override fun getContext(): Context {
        return AppContext.get()
    }

    /**
     * The keep flag is ignored, and any later call finds no callback and does nothing.
     */
    override fun Set(bitmap: Bitmap, keep: Boolean) {
        block?.invoke(bitmap)
        block = null
    }

    fun setNull() {
        block?.invoke(null)
        block = null
    }
}
