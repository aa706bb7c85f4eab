package com.session.core.dialog

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.session.core.AppConst
import com.session.core.utils.ResponceUtil
import com.garraria.AppResources
import com.garraria.Dimens
import com.garraria.DrawableUtils
import com.garraria.updater.Request
import java.io.Serializable

/**
 * A small progress dialog. With setData it sends the request when shown, gives its data to the
 * callback and closes; on failure it closes and shows the error, unless the onError callback
 * handles it (returns true). Without a request it shows until hide().
 */
class ProgressDialogView<D : Serializable>(context: Context) : AbstractDialogView(context) {
    private val column = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        setPadding(Dimens.d20, Dimens.d20, Dimens.d20, Dimens.d20)
        background = DrawableUtils.Round(Color.WHITE, AppConst.SizeRoundDialog)
    }

    private var request: Request<D>? = null
    private var args: Array<out Any?> = arrayOf()
    private var callback: ICallbackResult<D>? = null
    private var onDone: ICallback? = null
    private var onError: ((Request.RequestResponse<D>) -> Boolean)? = null
    private var isSent = false

    init {
        column.addView(ProgressBar(context), LinearLayout.LayoutParams(Dimens.d40, Dimens.d40))
        addView(column, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { addRule(CENTER_IN_PARENT) })
    }

    /**
     * The request to send with args. nameBtn, when given, adds a button of that text that closes
     * the dialog; onDone is told after the callback.
     */
    fun setData(nameBtn: String?, request: Request<D>, args: Array<out Any?>, callback: ICallbackResult<D>?, onDone: ICallback?): ProgressDialogView<D> {
        this.request = request
        this.args = args
        this.callback = callback
        this.onDone = onDone
        if (nameBtn != null) {
            column.addView(TextView(context).apply {
                text = nameBtn
                gravity = Gravity.CENTER
                setTextColor(AppConst.ColorButton)
                setPadding(Dimens.d10, Dimens.d10, Dimens.d10, 0)
                setOnClickListener { hide() }
            })
        }
        return this
    }

    /** Gets the failed response; returning true means it has been handled and no error is shown. */
    fun setOnError(callback: (Request.RequestResponse<D>) -> Boolean): ProgressDialogView<D> {
        onError = callback
        return this
    }

    override fun getDialogWidth(): Int = LayoutParams.WRAP_CONTENT

    override fun isCancelable(): Boolean = false

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val r = request ?: return
        if (!isSent) {
            isSent = true
            r.Send(*args)
        }
    }

    override fun handle(id: Int?, data: Any?) {
        val r = request ?: return
        val eventId = id ?: return
        if (!r.hasOKEvent(eventId) && !r.hasErrorEvent(eventId)) return
        val result = r.getResultFromParam(data)
        if (result.token != r.getToken(*args)) return
        // the callbacks run before hide(), so the close callback sees what they stored
        if (r.hasOKEvent(eventId)) {
            result.data?.let { callback?.onComplete(it) }
            onDone?.onComplete()
            hide()
        } else {
            val handled = onError?.invoke(result) == true
            hide()
            if (!handled) DialogMessage.show(context, AppResources.getStr("error"), ResponceUtil.GetError(result))
        }
    }

    companion object {
        /** Shows the dialog sending request with args. */
        @JvmStatic
        fun <D : Serializable> send(context: Context, nameBtn: String?, request: Request<D>, args: Array<out Any?>, callback: ICallbackResult<D>?): ProgressDialogView<D> =
            ProgressDialogView<D>(context).apply {
                setData(nameBtn, request, args, callback, null)
                show()
            }
    }
}
