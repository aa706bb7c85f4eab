/*
 * Stores the picked country on the edit screen, then calls setupCurrentCountry to apply it.
 */
package com.session.staff.ui

import com.session.core.data.DataCountries

class SpinnerCountrySelected(private val edit: UIScreenEmployeeEdit): (DataCountries.DataCountry) -> Unit {
    override fun invoke(it: DataCountries.DataCountry) {
        edit.currentCountry = it
        edit.setupCurrentCountry()
    }
}
