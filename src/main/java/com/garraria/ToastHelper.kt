package com.garraria

import android.os.Handler
import android.os.Looper
import android.widget.Toast

object ToastHelper {
    /** Shows a short toast; safe to call from any thread. */
    @JvmStatic
    fun show(text: CharSequence?) {
        if (text.isNullOrEmpty()) return
        val show = Runnable { Toast.makeText(AppContext.get(), text, Toast.LENGTH_SHORT).show() }
        if (Looper.myLooper() == Looper.getMainLooper()) show.run()
        else Handler(Looper.getMainLooper()).post(show)
    }
}
