package com.session.core.interfaces

import android.graphics.Bitmap
import com.session.core.activity.BaseActivity
import com.session.core.components.IComponentActivity
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.RequestList
import kotlinx.coroutines.Deferred
import java.io.File

/**
 * The Parse backend: crash and support reports, remote configs, admin checks and file uploads.
 */
interface IParseHelper {
    fun checkConfigs()

    fun checkConfigsStorageAndUpdates()

    fun isAdmin(): Boolean

    fun createMainComponent(activity: BaseActivity): IComponentActivity

    fun sendLastTranslations(file: File)

    /**
     * A screenshot of the current screen, scaled to [screenId] percent; null when there is none.
     */
    fun getBitmapScreenshot(screenId: Int?): Bitmap?

    /**
     * Sends a crash report and returns the history text it carried.
     */
    fun sendCrashReport(segment: String, stacktrace: String): String

    fun createRequestParseLimitOffsetDynamic(table: String, limit: Int): RequestList<DataResultDynamic>

    fun sendParseObject(table: String, data: DataResultDynamic, acl: EnumParseACL, callback: (Exception) -> Unit)

    fun sendSupportMessage(bitmap: Bitmap?, message: String)

    /**
     * Uploads the file; completes with its "name" and "url", or null on failure.
     */
    fun sendParseFileAsync(file: File): Deferred<DataResultDynamic?>
}
