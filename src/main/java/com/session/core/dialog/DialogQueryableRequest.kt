/*
 * A search dialog that passes text typed in editSearch, once it is long enough, as the last
 * argument of the list request and shows the results in listView. Picking a row hands its data to
 * callbackData and hides the dialog. The text watcher debounces queries through workRunnable and
 * the view handler. Short queries go to onSetEmptyList, a hook that subclasses override.
 */
package com.session.core.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.session.core.AppConst
import com.session.core.extensions.addTextWatcher
import com.session.core.ui.UIEditor
import com.session.core.ui.UISessionRequestRecycle
import com.garraria.AppResources
import com.garraria.Dimens
import com.garraria.KeyboardUtil
import com.garraria.shorts.LPR
import com.garraria.updater.IListRequest
import com.garraria.updater.Request

open class DialogQueryableRequest(
    context: Context,
    private val request: IListRequest,
    private val args: Array<Any>,
    var callbackData: (Any) -> Unit
) : AbstractTitleDialogView(context) {
    private lateinit var frame: RelativeLayout
    private var workRunnable: Runnable? = null
    /**
     * Trimmed queries shorter than this skip the request. With the default of 2, "a" calls
     * onSetEmptyList and "ab" runs a query.
     */
    var minimumLength = 2
    lateinit var editSearch: UIEditor
    protected lateinit var listView: UISessionRequestRecycle

    init {
        editSearch = UIEditor(context).apply {
            setupGrayFormColors()
            hintText = AppResources.getStr("search")
            // The field stays unfocusable for 100 ms after creation and only then accepts focus.
            isFocusable = false
            postDelayed({
                isFocusable = true
                isFocusableInTouchMode = true
            }, 100)
            addTextWatcher {
                val s = it.toString().trim()
                if (s.length >= minimumLength) {
                    // Each keystroke cancels the pending runnable before posting a new one, so
                    // keystrokes under 10 ms apart produce only the last query.
                    val w = workRunnable
                    if (w != null)
                        handler.removeCallbacks(w)
                    workRunnable = Runnable {
                        listView.setData(
                            request,
                            *args, s
                        )
                        listView.requestUpdate()
                    }
                    handler.postDelayed(workRunnable!!, 10)
                } else
                    onSetEmptyList()
            }
        }


        // The list is eight item rows tall minus the editor height and sits below the editor, so
        // the whole content is eight rows. For example, with rows of 50 and an editor of 60, the
        // list is 340 high at a top margin of 60.
        val countItemsHeight = AppConst.HeightItemCountry * 8

        listView = UISessionRequestRecycle(context).apply {
            setHasFirstUpdate(true)
            setOnItemClick { _, _, data ->
                callbackData(data)
                hide()
            }
        }
        title = AppResources.getStr("search")
        // frame is assigned only in getContentView, so that method must have run before this
        // point.
        frame.addView(
            editSearch,
            LPR.create(AppConst.HeightEditor)
                .margins(Dimens.d20, 0, Dimens.d20)
                .get()
        )
        frame.addView(
            listView,
            LPR.create(countItemsHeight - AppConst.HeightEditor)
                .marginTop(AppConst.HeightEditor)
                .get()
        )

        // Posting defers the hook until construction ends, so subclass overrides see their own
        // fields initialized.
        post { onSetEmptyList() }

    }

    override fun getContentView(): View {
            frame = RelativeLayout(context)
            return frame
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        postDelayed({ KeyboardUtil.Open(editSearch) }, 800)
    }

    /**
     * On detach, a request that is a Request has its memory cache cleared.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        (request as? Request<*>)?.clearMemoryCache()
    }

    protected open fun onSetEmptyList() {

    }

    override fun setDialogBundle(b: Bundle) {}

    override fun createDialogBundle(b: Bundle) {}
}
