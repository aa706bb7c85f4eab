/*
 * Shows a dialog that sends a Request with the stored args as soon as it is attached to a window,
 * shows progress, and waits for the result through handle. Events count only while a send is in
 * flight and only when their token matches the one for args. A success fires the completion
 * callbacks and closes the dialog. An error fires the error callbacks and turns the progress area
 * into a message with a button, which resends or, after a 4xx code, just closes. request and args
 * must be set before the dialog is attached, since sending and token checks use args!!.
 */
package com.session.core.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.extensions.getStr
import com.session.core.ui.UIProgressAndMessage
import com.session.core.utils.OnDelayedClick
import com.session.core.utils.ResponceUtil
import com.garraria.AppResources
import com.garraria.Dimens
import com.garraria.shorts.LPR
import com.garraria.updater.Request
import com.garraria.updater.ResponceData
import java.io.Serializable
import java.util.Locale

class DialogSendRequest<D: Serializable>(context: Context): AbstractTitleDialogView(context) {

    internal var request: Request<D>? = null
    internal var args: Array<Any>? = null

    internal var txtRepeat : TextView
    internal var frameTry : UIProgressAndMessage? = null
    /**
     * True from the moment a request is sent until its OK or error event with the matching token
     * arrives; handle ignores every event while it is false.
     */
    private var isRequest = false
    /**
     * Send time in milliseconds, used to keep the progress on screen for a minimum time before
     * closing or showing an error.
     */
    internal var startRequest = 0L

    /**
     * Set by setTry from the last error code and read by the button listener to choose between
     * closing and resending.
     */
    private var has4xxError = false
    override fun getContentView(): View {

        val frame = RelativeLayout(context)

        frameTry = UIProgressAndMessage(context).apply {
            minimumHeight = Dimens.d60
        }

        frame.addView(frameTry, LPR.createMW().get())

        return frame
    }

    internal var callback1 : ICallback? = null
    internal var callback2 : ICallbackResult<D>? = null
    internal var callback22 : ((D)-> Unit)? = null
    internal var callback3 : ICallbackCancelable<D>? = null
    internal var callback4 : ICallbackError<D>? = null
    internal var callback5 : ((DialogSendRequest<D>, Request.RequestResponse<D>)->Unit)? = null

    fun setOnError(callback: (DialogSendRequest<D>, Request.RequestResponse<D>)->Unit): DialogSendRequest<D> {
        callback5 = callback
        return this
    }

    fun setOnError(callback: ICallbackError<D>): DialogSendRequest<D> {
        callback4 = callback
        return this
    }

    init {
        txtRepeat = addTextButton(AppResources.getStr("repeat").uppercase(Locale.getDefault()))
        setWidthStyle(DialogWidth.Medium)

        txtRepeat.setOnClickListener(object: OnDelayedClick(){
            override fun onDelayClick() {
                // After a 4xx error the button reads OK and only closes; any other failure sends
                // the same request again.
                if(has4xxError){
                    hide()
                }
                else{
                    sendRequest()
                }
            }
        })

    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        sendRequest()

    }

    /**
     * Set once the matching OK event arrives, so hide no longer reports a cancel to callback3.
     */
    internal var isOk = false
    private fun sendRequest() {
        setProgress()
        isRequest = true
        startRequest = System.currentTimeMillis()
        request?.Send(*args!!)
    }

    /**
     * Cancelable only when hasRequest reports no pending request for args; a null request gives
     * null, which is not false, so the dialog stays up. With callback3 set, the dialog closes
     * itself through hide, which reports onCancel, and returns false.
     */
    override fun isCancelable(): Boolean {
        val isRequest = request?.hasRequest(*args!!)
        val isCancelable = isRequest == false

        if(isCancelable){
            if(callback3 != null){
                hide()
                return false
            }
        }

        return isCancelable
    }

    override fun hide() {

        if(!isOk){
            callback3?.onCancel()
        }

        super.hide()
    }

    override fun setDialogBundle(b: Bundle) {

    }

    override fun createDialogBundle(b: Bundle) {

    }

    override fun handle(eventId: Int, o: Any?) {
        super.handle(eventId, o)

        if(!isRequest)
            return

        request?.let { request ->

            if(request.hasOKEvent(eventId)){
                val resultEvent = request.getResultFromParam(o)
                // Events from other calls of the same Request carry a different token and are
                // skipped, leaving isRequest set.
                if(resultEvent.token != request.getToken(*args!!))
                    return@let

                isRequest = false
                isOk = true

                callback1?.onComplete()

                // The data callbacks run only when a payload can be read from o, while callback1
                // fires even without one.
                request.getDataFromResponceParam(o)?.let { data ->
                    callback2?.onComplete(data)
                    callback22?.invoke(data)
                    callback3?.onComplete(data)
                }

                // keep the progress shown for a minimal time before closing
                val delay = 300L
                // For example, a reply after 120 ms schedules hide 180 ms later; after 300 ms or
                // more it hides at once.
                val passMs = System.currentTimeMillis() - startRequest
                if(passMs < delay){
                    postDelayed({
                        hide()
                    }, delay - passMs)
                }
                else {
                    hide()
                }

            }
            else if(request.hasErrorEvent(eventId)){
                val resultEvent = request.getResultFromParam(o)
                if(resultEvent.token != request.getToken(*args!!))
                    return@let

                isRequest = false
                val result = request.getResultFromParam(o)

                // Both error callbacks run before the dialog check, so they learn of the error
                // even when the view is not updated.
                callback4?.onError(this, result)

                callback5?.invoke(this, result)

                if(dialog == null)
                    return

                // wait if too insta render
                val passMs = System.currentTimeMillis() - startRequest
                // For example, a failure after 200 ms shows its message 300 ms later, so the
                // progress does not flicker.
                if(passMs < 500){
                    postDelayed({
                        isRequest = false

                        setTry(ResponceUtil.GetError(o), (result.data as? ResponceData)?.code_raw)

                    }, 500 - passMs)
                }
                else{
                    isRequest = false

                    setTry(ResponceUtil.GetError(o), (result.data as? ResponceData)?.code_raw)
                }
            }

        }

    }

    private fun setProgress() {
        txtRepeat.visibility = View.INVISIBLE
        frameTry?.setProgress()
    }

    /**
     * For example, code 404 makes the button read OK and the next click close the dialog, while a
     * null or 500 code keeps the repeat label.
     */
    private fun setTry(err: String?, code: Int?) {
        // check 4xx request error
        has4xxError = code != null && code in 400..499

        // set cancel action if error
        txtRepeat.text =
            if(has4xxError) getStr("ok").uppercase(Locale.getDefault())
            else getStr("repeat").uppercase(Locale.getDefault())

        txtRepeat.visibility = View.VISIBLE
        frameTry?.setMessage(err)
    }

}
