/*
 * On click, opens the country picker dialog. The chosen country is passed to
 * SpinnerCountrySelected, which stores it on the edit screen.
 */
package com.session.staff.ui

import android.content.Context
import com.session.core.dialog.DialogCitiesV3
import com.session.core.extensions.ViewClickObject

class SpinnerCountryClick(private val context: Context, private val edit: UIScreenEmployeeEdit): (ViewClickObject) -> Unit {
    override fun invoke(click: ViewClickObject) {
        DialogCitiesV3.selectCountry(context, onSelectedCallback = SpinnerCountrySelected(edit))
    }
}
