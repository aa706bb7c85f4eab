/*
 * Shows a pair of date fields for choosing a period, held in dateFrom and dateTo. Tapping a field
 * opens a DialogCalendar preset to that field's stored date. Its callback writes the formatted
 * date into the field, stores it and rechecks the period. setData changes the dates from code,
 * while init fills the fields from the constructor values.
 */
package com.session.gift_spend.ui

import android.annotation.SuppressLint
import android.content.Context
import android.widget.LinearLayout
import com.session.core.dialog.DialogCalendar
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.ui.UISpinner
import com.session.core.utils.DateFormats
import com.garraria.Dimens
import com.garraria.shorts.LPL
import java.util.Date

@SuppressLint("ViewConstructor")
class UIPeriodSelector(context: Context, var dateFrom: Date? = null, var dateTo: Date? = null) : LinearLayout(context) {

    internal val timePattern = "dd MMM yyyy"
    private val spinnerDateFrom: UISpinner
    private val spinnerDateTo: UISpinner

    /**
     * A null argument clears the stored date but keeps whatever text its field already showed,
     * because text is only written for non-null dates.
     */
    fun setData(dateFrom: Date?, dateTo: Date?) {
        this.dateFrom = dateFrom
        this.dateTo = dateTo
        if(dateFrom != null){
            spinnerDateFrom.editor.setText(DateFormats.dateToString(dateFrom, timePattern))
        }
        if(dateTo != null){
            spinnerDateTo.editor.setText(DateFormats.dateToString(dateTo, timePattern))
        }
    }

    internal fun validateDates(): Boolean{
        var valid = true
        // Each call writes the same error to both fields and overwrites valid, so the returned
        // result comes only from the second check.
        fun setError(s: String?){
            spinnerDateFrom.editor.error = s
            spinnerDateTo.editor.error = s
            valid = s == null
        }
        val dateFrom = dateFrom
        // Equal dates count as invalid: a start and end on the same instant fail, while a start
        // one day before the end passes.
        if(dateFrom != null && this.dateTo != null && (dateFrom.after(this.dateTo) || dateFrom == this.dateTo)){
            setError("")
        }else{
            setError(null)
        }
        val dateTo = dateTo
        // This checks the same condition from the end date's side, so both checks always agree,
        // and a missing date on either side leaves the period valid.
        if(dateTo != null && this.dateFrom != null && (dateTo.before(this.dateFrom) || dateTo == this.dateFrom)){
            setError("")
        }else{
            setError(null)
        }
        return valid
    }
    init {
        spinnerDateFrom = UISpinner(context).apply {
            hintText = getStr("ui_posts_spinner_date_from_hint")
            setupBlackColors()
            editor.setSingleLine(true)
            editor.setPadding(0, Dimens.d16, Dimens.d16, Dimens.d16)
            click {
                // The result of validateDates is not used here; the check only marks or clears the
                // errors on both fields.
                DialogCalendar(context).also { diag->
                    this@UIPeriodSelector.dateFrom?.also (diag::setDate)
                    diag.setCallback {
                        editor.setText(DateFormats.dateToString(it, timePattern))
                        this@UIPeriodSelector.dateFrom = it
                        validateDates()
                    }
                }.show()
            }
            this@UIPeriodSelector.dateFrom?.also {
                editor.setText(DateFormats.dateToString(it, timePattern))
            }
        }
        spinnerDateTo = UISpinner(context).apply {
            hintText = getStr("ui_posts_spinner_date_to_hint")
            setupBlackColors()
            editor.setSingleLine(true)
            editor.setPadding(0, Dimens.d16, Dimens.d16, Dimens.d16)
            click {
                DialogCalendar(context).also { diag->
                    this@UIPeriodSelector.dateTo?.also (diag::setDate)
                    diag.setCallback {
                        editor.setText(DateFormats.dateToString(it, timePattern))
                        this@UIPeriodSelector.dateTo = it
                        validateDates()
                    }
                }.show()
            }
            this@UIPeriodSelector.dateTo?.also {
                editor.setText(DateFormats.dateToString(it, timePattern))
            }
        }
        orientation = HORIZONTAL
        // Equal weights split the width evenly between the two fields, with margins only on the
        // sides that face each other.
        addView(spinnerDateFrom, LPL.createMW().weight(1f).marginRight(Dimens.d8).get())
        addView(spinnerDateTo, LPL.createMW().weight(1f).marginLeft(Dimens.d8).get())
    }
}
