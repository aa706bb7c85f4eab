package com.session.parse.ui

import android.content.Context
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import com.session.core.Core
import com.session.core.ui.UIEditor
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIBottomFrame
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.getUIText
import com.session.parse.api.RequestParseLimitOffsetDynamic
import com.garraria.Dimens
import com.garraria.updater.ListVisualizer

/**
 * An admin list of the rows of a Parse class, for developers only (Core.Developer); [where] keeps
 * the rows whose field equals the value.
 */
open class UIScreenParseTable(
    context: Context,
    table: String,
    private val screenTitle: CharSequence,
    private val url: String,
    private val where: Pair<String, Any>? = null,
) : BaseScreen(context) {

    init {
        showTable(table)
    }

    protected fun showTable(table: String) {
        if (!showsToDevelopersOnly()) return
        val request = RequestParseLimitOffsetDynamic(table, PAGE, where)
        ListVisualizer.Register(request.name) { UIItemParseRow(it) }
        getUIRecycle().setData(request)
    }

    /** A field under the list to type another class name, shown on done. */
    protected fun addTableEditor(table: String) {
        if (!Core.Developer.get()) return
        getUIBottomFrame().addView(UIEditor(context).apply {
            setText(table)
            setHintText("Class")
            isSingleLine = true
            imeOptions = EditorInfo.IME_ACTION_DONE
            setOnEditorActionListener { _, _, _ ->
                text.toString().trim().takeIf { it.isNotEmpty() }?.let { showTable(it) }
                true
            }
        }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            leftMargin = Dimens.d20
            rightMargin = Dimens.d20
        })
    }

    override fun getTitle(): CharSequence? = screenTitle

    override fun getInAppUrl(): String = url

    override fun hasSupportButton(): Boolean = false

    companion object {
        const val PAGE = 50
    }
}

/** The admin screens are for developers only; others see just that. True when the screen may show. */
internal fun BaseScreen.showsToDevelopersOnly(): Boolean {
    if (Core.Developer.get()) return true
    getUIText().text = "Developers only"
    return false
}
