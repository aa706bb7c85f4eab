/*
 * Shows a list of reasons for a receipt decision, loaded with the receipt id and confirmation
 * status, plus a free-text editor as an alternative. The user either picks one reason or types
 * their own, and the send button reports that choice through callbacks. The
 * `DataItemCheck`/`UIItemCheck` pairs built when the request returns are the only record of which
 * reason is ticked. `selectedId`, the editor and `checkBox` are kept mutually exclusive by the row
 * click handler and `selectCustomText`. After each change, `checkButton` re-derives whether
 * sending is allowed.
 */
package com.session.moderate_receipt.post

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.api.SimpleRequestDynamic
import com.session.core.components.setRequest
import com.session.core.data.DataItemCheck
import com.session.core.drawable.DrawableLine
import com.session.core.extensions.Args
import com.session.core.extensions.addTextWatcher
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.notEmpty
import com.session.core.interfaces.getApi
import com.session.core.ui.UICheckBox
import com.session.core.ui.UIEditor
import com.session.core.ui.UIItemCheck
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUILinear
import com.session.core.ui.shell.nav.requestBack
import com.session.core.utils.LinearLayoutUtils
import com.garraria.CharsStyler
import com.garraria.Dimens.d10
import com.garraria.Dimens.d16
import com.garraria.Dimens.d20
import com.garraria.Dimens.d45
import com.garraria.KeyboardUtil
import com.garraria.Paints
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.int
import com.garraria.updater.list
import com.garraria.updater.string

/**
 * Each reason row toggles exclusively against the others and against the custom text, and the
 * screen closes itself before invoking callbacks.
 */
@SuppressLint("SetTextI18n", "ViewConstructor")
class UIScreenCashbackReplies(
    context: Context,
    id: Int,
    private val confirmationStatus: Int,
    callbacks: (id: Int?, message: String?) -> Unit
) : BaseScreen(context) {

    /**
     * Id of the ticked reason row; null means no row is ticked, and the editor text is what gets
     * sent.
     */
    var selectedId: Int? = null

    private val editText: UIEditor = UIEditor(context).apply {
        setupTheme(UIEditor.Theme.GRAYFORM)
        setHintText(getStr("complain_about_something_else"))
        setSingleLine(false)
    }

    /**
     * Ticked only while custom text is the chosen answer; selecting a row unticks it.
     */
    var checkBox: UICheckBox = UICheckBox(context)

    private val request: SimpleRequestDynamic = getApi().moderateReceiptApi.cashbackReplies
    /**
     * The same id and status pair is sent with the reasons request; status also picks the title.
     */
    private val args = Args(id, confirmationStatus)

    override fun getTitle(): CharSequence? {
        // Status 3 gives the decline title, 4 the put-aside title, and any other value the generic
        // moderation title.
        return  when (confirmationStatus) {
            3 -> getStr("moderate_receipt_decline")
            4 -> getStr("moderate_receipt_put_aside")
            else -> getStr("moderate_receipt_title")
        }
    }

    init {
        setBackgroundColor(Color.WHITE)

        // This block runs when the reasons data arrives, so rows, the editor and the checkbox are
        // only added to the layout after loading.
        setRequest(request, args) { data ->
            val uiLinear = getUILinear()
            val responseItems = data.list("items")
            val list = ArrayList<Pair<DataItemCheck, UIItemCheck>>()

            val textView = TextView(context).apply {
                Paints.SetText(this, "OpenSans-SemiBold.ttf", 16, Color.BLACK)
                text = "${getStr("reason")}:"
            }
            uiLinear.addView(textView, LPL.createMW().margins(d16, d16, d16).get())

            val line = View(context).apply {
                background = DrawableLine()
            }
            uiLinear.addView(line, LPL.create(d20).margins(d16, 0, d16).get())

            if (responseItems != null) {
                for (it in responseItems) {
                    // A missing id becomes 0 and a missing name becomes an empty label; every row
                    // starts unticked.
                    val item = DataItemCheck(
                        it.int("id") ?: 0,
                        CharsStyler.createWithSize(it.string("name") ?: "", 16).get(),
                        false
                    )

                    list.add(
                        Pair(
                            item,
                            UIItemCheck(context).apply {
                                setData(0, item)
                            })
                    )
                }
                for (it in list) {
                    // Clicking a row unticks any other ticked row and ticks this one if it was not
                    // already ticked. Clicking an already ticked row changes nothing, so a row
                    // cannot be unticked by itself. Each flag change is followed by `changeData`
                    // so the view matches the data.
                    click(it.second) {
                        for (items in list) {
                            if (items != it && items.first.value) {
                                items.first.value = false
                                items.second.changeData(items.first)
                            } else if (items == it && !items.first.value) {
                                items.first.value = true
                                items.second.changeData(items.first)

                                selectedId = items.first.id
                                // Choosing a row drops the custom text as the answer: the checkbox
                                // is unticked, and focus and the keyboard leave the editor.
                                checkBox.setChecked(false, true)
                                editText.clearFocus()
                                KeyboardUtil.Close(editText)
                            }
                        }
                        checkButton()
                    }

                    uiLinear.addView(it.second, LPL.createMW().get())
                }
            }

            val line2 = View(context).apply {
                background = DrawableLine()
            }
            uiLinear.addView(line2, LPL.create(d10).margins(d16, 0, d16).get())

            LinearLayoutUtils.addSpace(uiLinear, d10)
            // Any text change, including clearing it, makes the custom text the chosen answer and
            // unticks all rows.
            editText.addTextWatcher {
                selectCustomText(list)
            }
            // Refocusing non-empty text re-selects it, so a user who picked a row can switch back
            // without editing.
            editText.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus && editText.text.isNotEmpty()) {
                    selectCustomText(list)
                }
            }

            val relatives = RelativeLayout(context).apply {
                addView(
                    checkBox,
                    LPR.create(d20, d20)
                        .marginRight(d16)
                        .centerV()
                        .right()
                        .get()
                )
                // The right margin leaves room for the checkbox overlaid at the right edge of the
                // same row.
                addView(editText, LPL.createMW().margins(d16, 0, d45).get())
            }
            uiLinear.addView(relatives, LPL.createMW().marginBottom(d16).get())
        }



        getUIButton().apply {
            text = getStr("send")
            click(this) {
                val id = selectedId
                // Text is sent only when no row is ticked, so the callback gets either an id or a
                // message.
                val message = if (selectedId == null) editText.text.toString().notEmpty() else null

                // The screen closes first, then callbacks receives the choice.
                requestBack()
                callbacks(id, message)
            }
        }

        // Sets the initial enabled state before any reasons have loaded.
        checkButton()
    }

    private fun selectCustomText(list: ArrayList<Pair<DataItemCheck, UIItemCheck>>) {
        selectedId = null
        for (it in list) {
            if (it.first.value) {
                it.first.value = false
                it.second.changeData(it.first)
            }
        }
        checkBox.setChecked(true, true)
        checkButton()
    }

     /**
      * Sending is enabled when a row is ticked, or when no row is ticked and `notEmpty()` returns
      * a non-null value for the editor text.
      */
     internal fun checkButton() {
        val id = selectedId
        val message =
            if (selectedId == null) editText.text.toString().notEmpty() else null
        val status = (id != null || message != null)

        getUIButton().isEnabled = status
    }
}
