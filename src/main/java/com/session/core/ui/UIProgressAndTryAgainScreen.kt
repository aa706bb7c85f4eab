/*
 * Switches between three states: hidden (setNormal), a white cover with a wheel (setProgress), and
 * the request's error from ResponceUtil.GetError with a retry button (setTryAgain). Both visible
 * states call bringToFront so the view covers siblings in its parent, and isTryAgain tells callers
 * whether the error state is current. Init ends in setNormal, so the view starts hidden.
 */
package com.session.core.ui

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.utils.ResponceUtil
import com.garraria.AppResources
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.updater.Request

/**
 * The loading state of a screen: hidden once content is shown, a progress wheel while loading,
 * or the request's error with a try-again button.
 */
open class UIProgressAndTryAgainScreen(context: Context) : RelativeLayout(context) {
    private val progress = ProgressBar(context)
    private val frameTry = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
    }
    private val textError = TextView(context).apply {
        gravity = Gravity.CENTER
        Paints.SetText(this, "OpenSans-Regular.ttf", 16, Color.BLACK)
    }
    private val buttonTry = TextView(context).apply {
        gravity = Gravity.CENTER
        Paints.SetText(this, "OpenSans-SemiBold.ttf", 16, 0xFF613BFE.toInt())
        setPadding(Dimens.d16, Dimens.d12, Dimens.d16, Dimens.d12)
    }
    /**
     * True only from setTryAgain until the next setNormal or setProgress.
     */
    private var isTryAgain = false

    init {
        addView(progress, LayoutParams(Dimens.d40, Dimens.d40).apply { addRule(CENTER_IN_PARENT) })
        frameTry.addView(textError, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        frameTry.addView(buttonTry, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            topMargin = Dimens.d10
        })
        addView(frameTry, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(CENTER_IN_PARENT)
            leftMargin = Dimens.d30
            rightMargin = Dimens.d30
        })
        setNormal()
    }

    fun isTryAgain(): Boolean = isTryAgain

    /**
     * Content is shown; this view hides.
     */
    fun setNormal() {
        isTryAgain = false
        visibility = View.GONE
    }

    /**
     * Progress over a white background, hiding the content.
     */
    fun setProgress() {
        isTryAgain = false
        setBackgroundColor(Color.WHITE)
        visibility = View.VISIBLE
        progress.visibility = View.VISIBLE
        frameTry.visibility = View.GONE
        // Moves this view above siblings that share its parent.
        bringToFront()
    }

    /**
     * Progress alone, over whatever is under it.
     */
    fun setProgressOnly() {
        setProgress()
        // Must come after setProgress, which sets the white background first.
        background = null
    }

    /**
     * The request's error and a button that runs retry.
     */
    fun setTryAgain(response: Request.RequestResponse<*>, retry: () -> Unit) {
        isTryAgain = true
        setBackgroundColor(Color.WHITE)
        visibility = View.VISIBLE
        progress.visibility = View.GONE
        frameTry.visibility = View.VISIBLE
        textError.text = ResponceUtil.GetError(response)
        buttonTry.text = AppResources.getStr("try_again")
        // Replaces the previous listener, so only the latest retry runs; the button does not
        // change state itself, and that is left to retry.
        buttonTry.setOnClickListener { retry() }
        bringToFront()
    }
}
