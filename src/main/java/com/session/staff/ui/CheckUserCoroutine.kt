/*
 * Checks whether a phone number in the chosen country belongs to a staff account, and updates the
 * edit screen with the outcome. execute suspends on postCheckStaffAdd, then compares its token
 * with edit.tokenCheckUser so that only the latest check changes the UI. On success it shows the
 * name and id, marks the user valid, enables saving and rebuilds the role section. On failure it
 * marks the user invalid and shows either the error text or, for 404, the register prompt.
 */
package com.session.staff.ui

import android.graphics.Color
import com.session.core.data.DataCountries
import com.session.core.extensions.gone
import com.session.core.extensions.sendAsync
import com.session.core.extensions.visible
import com.session.core.interfaces.api
import com.session.core.utils.ResponceUtil
import com.garraria.CharsStyler

class CheckUserCoroutine(
    private val country: DataCountries.DataCountry,
    private val phone: String,
    private val token: Int,
    private val edit: UIScreenEmployeeEdit
) {
    suspend fun execute() {
        val user = api.companyApi.postCheckStaffAdd.sendAsync(country.id, phone).await()

        // a newer check has been started meanwhile, this result is stale
        if (!(token == edit.tokenCheckUser)) return

        // Resetting the token to 0 records that no check is pending any more.
        edit.tokenCheckUser = 0
        if (user.data.isHttpOk) {
            edit.progressPhone.gone()
            edit.textPhoneStatus.visible()
            edit.textRegister.gone()
            val userName = user.data.getString("", "fio")
            val id = user.data.getString("", "member_id")

            edit.textPhoneStatus.text = CharsStyler.create()
                .append(userName, 15, Color.BLACK)
                .append(" id: ", Color.BLACK)
                .appendBold(id, 0xFF9266E4.toInt())
                .get()

            edit.isValidUser = true
            edit.buttonSave.isEnabled = true

            edit.setupRoleSection()

            // Runs only while the hasDeleteUserWorkaround flag is set.
            if (UIScreenEmployeeEdit.hasDeleteUserWorkaround) api.companyApi.deleteStaff.Send(
                user.data.getInteger(0, "account_id")
            )
        } else {
            // A code of 500 or above leaves the progress view visible; lower codes hide it.
            if (user.data.code_raw < 500) edit.progressPhone.gone()
            // A 404 shows the register prompt instead of an error message.
            if (user.data.code_raw != 404) {
                edit.textPhoneStatus.visible()
                edit.textPhoneStatus.text = ResponceUtil.GetError(user.data)
                edit.textRegister.gone()
            } else {
                edit.textPhoneStatus.gone()
                edit.textRegister.visible()
            }
            edit.isValidUser = false
            edit.setupRoleSection()
        }
    }
}
