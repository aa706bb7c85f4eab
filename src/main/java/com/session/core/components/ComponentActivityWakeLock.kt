package com.session.core.components

import android.content.Context
import android.os.PowerManager
import com.session.core.activity.BaseActivity
import com.garraria.DeviceInfo

/**
 * Holds a screen-dim wake lock for the life of the activity, acquiring it in onCreateActivity and
 * releasing it in onDestroyActivity. The tag is the package name plus
 * ":ComponentActivityWakeLock". The lock is lateinit, so onDestroyActivity throws
 * UninitializedPropertyAccessException if onCreateActivity never ran.
 */
class ComponentActivityWakeLock(val activity: BaseActivity) : IComponentActivity(activity) {
    lateinit var mWakeLock: PowerManager.WakeLock

    override fun onCreateActivity() {
        super.onCreateActivity()
        val pm = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
        mWakeLock =
                pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                               DeviceInfo.packageName + ":ComponentActivityWakeLock")
        mWakeLock.acquire()
    }

    override fun onDestroyActivity() {
        super.onDestroyActivity()
        mWakeLock.release()
    }
}
