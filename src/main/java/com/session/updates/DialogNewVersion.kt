package com.session.updates

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.session.core.dialog.AbstractTitleDialogView
import com.session.core.extensions.getStr
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.TimeUtils
import com.garraria.setting.SettingHelper.Storage

/**
 * Tells that a newer version is in the store: "update" opens the store page, "later" closes the
 * dialog and holds back the next check for a day.
 */
class DialogNewVersion(context: Context) : AbstractTitleDialogView(context) {

    companion object {
        private const val LATER_PERIOD = 24 * 60 * 60 * 1000L

        /** When "later" was last chosen. */
        private val laterTime = Storage<Long>("DialogNewVersion_laterTime", 0L)

        /** False for a day after "later". */
        @JvmStatic
        fun isNeedRequest(): Boolean = TimeUtils.nowLong - laterTime.get() >= LATER_PERIOD
    }

    private lateinit var message: TextView
    private var closeButton: View? = null

    init {
        setTitle(getStr("new_version_title"))
        addTextButton(getStr("update")).setOnClickListener {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ComponentActivityAppUpdate.playUrl))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        closeButton = addTextButton(getStr("later")).apply {
            setOnClickListener {
                laterTime.save(TimeUtils.nowLong)
                hide()
            }
        }
    }

    override fun getContentView(): View = TextView(context).also {
        message = it
        Paints.SetText(it, "OpenSans-Regular.ttf", 14, 0xFF000000.toInt())
        it.setPadding(Dimens.d20, Dimens.d10, Dimens.d20, Dimens.d10)
    }

    /** Shows "<app> <version>" under the title; a forced update ([isForce]) leaves only "update". */
    fun setData(data: DataResultVersion, isForce: Boolean) {
        message.text = getStr("new_version_message")
            .replace("%s", listOfNotNull(data.app_name, data.app_version).joinToString(" "))
        if (isForce) hideCloseButton()
    }

    /** For a forced update: only "update" is left. */
    fun hideCloseButton() {
        closeButton?.let { buttons.removeView(it) }
        closeButton = null
    }

    override fun isCancelable(): Boolean = !isLockBack

    override fun createDialogBundle(outBundle: Bundle) {}

    override fun setDialogBundle(savedInstanceState: Bundle?) {}
}
