/*
 * Shows a dialog for choosing when loyalty points accrue: right away (day count 0), in manual mode
 * (-1), or after a typed number of days (above 0). Tapping the first or second radio button
 * reports the choice and closes the dialog at once. Choosing the third reveals a numeric field and
 * an OK button, which stays disabled while the field is blank. The result reaches the caller
 * through callback as the day count plus display text built by States. getContentView must assign
 * container before the init block adds views to it.
 */
package com.session.marketpersonal.dialogs

import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.view.ViewCompat

import com.session.core.dialog.AbstractTitleDialogView
import com.session.core.dialog.DialogWidth
import com.session.core.extensions.addTextWatcher
import com.session.core.extensions.click
import com.session.core.extensions.gone
import com.session.core.extensions.getStr
import com.session.core.extensions.visible
import com.session.core.ui.UIEditor
import com.session.core.utils.LinearLayoutUtils
import com.session.core.utils.PaintsSessia
import com.garraria.Dimens
import com.garraria.shorts.LPL
import com.garraria.text.PluralUtils

class DialogLoyaltyAccrualSelector(context: Context, defaultDayCount: Int = 0) : AbstractTitleDialogView(context) {
    enum class States(val viewId: Int, val btName: String) {
        STATE1(100001, getStr("right_away")),
        STATE2(100002, getStr("in_the_manual_mode")),
        STATE3(100003, getStr("specify"));

        companion object {
            /**
             * Maps a day count to a radio button id, so any value other than -1 or 0 selects the
             * "specify" button.
             */
            fun getViewId(dayCount: Int): Int {
                return when (dayCount) {
                    -1 -> STATE2.viewId
                    0 -> STATE1.viewId
                    else -> STATE3.viewId
                }
            }

            /**
             * For 7, formats the "next_payment_after" string with 7, appends the plural form
             * PluralUtils picks for 7, and capitalizes the result.
             */
            fun getResultString(dayCount: Int): String {
                return when (dayCount) {
                    -1 -> STATE2.btName
                    0 -> STATE1.btName
                    else -> (String.format(getStr("next_payment_after"), dayCount) + " " + PluralUtils.plurals(
                        dayCount, getStr("days_1x"), getStr("days_2x"), getStr("days_5x"))).capitalize()
                }
            }
        }
    }

    // Receives the day count (0 - right away, -1 - manual mode) and its display text
    var callback: ((Int, String) -> Unit)? = null

    /**
     * Assigned in getContentView; if that has not run before init reaches addView, the lateinit
     * access throws.
     */
    private lateinit var container: LinearLayout
    private val radioGroup: RadioGroup
    private val radio1: AppCompatRadioButton
    private val radio2: AppCompatRadioButton
    private val radio3: AppCompatRadioButton
    private val editorSelector: UIEditor
    private val buttonOk: TextView

    init {
        radio1 = AppCompatRadioButton(context).apply {
            // Layout direction 1 is right-to-left, which places the radio circle after the label.
            ViewCompat.setLayoutDirection(this, 1)
            PaintsSessia.SetBlack(this, 16)
            setPadding(0, Dimens.d12, 0, Dimens.d12)
            text = States.STATE1.btName
            id = States.STATE1.viewId

            // A click fires even when this button is already checked, so re-tapping the current
            // option still returns it.
            click { provideResultAndHide() }
        }

        radio2 = AppCompatRadioButton(context).apply {
            ViewCompat.setLayoutDirection(this, 1)
            PaintsSessia.SetBlack(this, 16)
            setPadding(0, Dimens.d12, 0, Dimens.d12)
            text = States.STATE2.btName
            id = States.STATE2.viewId

            click { provideResultAndHide() }
        }

        // This button has no click handler; selecting it only reveals the editor through the
        // checked-change listener.
        radio3 = AppCompatRadioButton(context).apply {
            ViewCompat.setLayoutDirection(this, 1)
            PaintsSessia.SetBlack(this, 16)
            setPadding(0, Dimens.d12, 0, Dimens.d12)
            text = States.STATE3.btName
            id = States.STATE3.viewId
        }

        radioGroup = RadioGroup(context).apply {
            addView(radio1, LPL.createMW().get())
            addView(radio2, LPL.createMW().get())
            addView(radio3, LPL.createMW().get())
        }

        editorSelector = UIEditor(context).apply {
            setInputType(InputType.TYPE_CLASS_NUMBER)
            // Limits input to three digits, so the largest day count is 999.
            filters = arrayOf(InputFilter.LengthFilter(3))
            setHintText(getStr("specify_the_period_days"))
            setupTheme(UIEditor.Theme.GRAYFORM)
            setNextAction(true) { provideResultAndHide() }
            gone()
        }

        buttonOk = addTextButton(getStr("ok").toUpperCase()).apply {
            click { provideResultAndHide() }
            gone()
        }

        setWidthStyle(DialogWidth.Medium)

        // Registered before the default check below, so a positive defaultDayCount reveals the
        // editor and OK button. The editor is never hidden again, because the other options close
        // the dialog.
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                radio3.id -> {
                    editorSelector.visible()
                    buttonOk.visible()
                    checkButton()
                }
            }
        }

        editorSelector.addTextWatcher { checkButton() }
        // A programmatic check does not fire click handlers, so a default of 0 or -1 does not
        // close the dialog.
        radioGroup.check(States.getViewId(defaultDayCount))

        if (defaultDayCount > 0) {
            // Runs after the text watcher is attached, so checkButton enables OK for the prefilled
            // value.
            editorSelector.setText(defaultDayCount.toString())
        }

        container.addView(radioGroup,
            LPL.createMW()
                .margin(Dimens.d16)
                .get())

        container.addView(editorSelector,
            LPL.createMW()
                .margins(Dimens.d16, 0, Dimens.d16, Dimens.d16)
                .get())
    }

    override fun getContentView(): View {
        return LinearLayout(context).apply {
            LinearLayoutUtils.setAnimations(this)
            isFocusable = true
            isFocusableInTouchMode = true
            orientation = LinearLayout.VERTICAL
            container = this
        }
    }

    /**
     * Nothing is saved or restored; the initial selection comes only from defaultDayCount.
     */
    override fun createDialogBundle(savedState: Bundle?) {

    }

    override fun setDialogBundle(bundle: Bundle?) {

    }

    private fun provideResultAndHide() {
        when (radioGroup.checkedRadioButtonId) {
            radio1.id -> callback?.invoke(0, States.STATE1.btName)
            radio2.id -> callback?.invoke(-1, States.STATE2.btName)
            else -> {
                // Any parse failure, such as an empty field, leaves daysCount null, so no callback
                // fires but the dialog still hides.
                val daysCount = try {
                    editorSelector.text.toString().toInt()
                } catch (e: Throwable) {
                    null
                }

                daysCount?.let {
                    callback?.invoke(it, States.getResultString(it))
                }
            }
        }
        hide()
    }

    private fun checkButton() {
        // Blank text only blocks OK for the "specify" option; in every other case the button is
        // enabled at full opacity.
        if (radioGroup.checkedRadioButtonId == radio3.id) {
            editorSelector.text.let { text ->
                if (text.isNullOrBlank()) {
                    buttonOk.isEnabled = false
                    buttonOk.alpha = 0.5f
                    return
                }
            }
        }

        buttonOk.isEnabled = true
        buttonOk.alpha = 1f
    }
}
