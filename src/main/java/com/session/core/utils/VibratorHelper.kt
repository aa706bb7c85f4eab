package com.session.core.utils

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import com.garraria.AppContext

object VibratorHelper {
    @JvmStatic
    fun vibrate(ms: Long) {
        val vibrator = AppContext.get().getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        if (!vibrator.hasVibrator()) return
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(ms)
        }
    }

    @JvmStatic
    fun vibrate(ms: Int) = vibrate(ms.toLong())
}
