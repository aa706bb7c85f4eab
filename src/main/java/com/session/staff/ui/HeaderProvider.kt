/*
 * Creates the photo-and-title header and adds it to edit.linear at full width. It then adds
 * edit.textPhoneBeforeHeader directly below it.
 */
package com.session.staff.ui

import android.content.Context
import com.garraria.Dimens
import com.garraria.shorts.LPL

class HeaderProvider(private val context: Context, private val edit: UIScreenEmployeeEdit): () -> PhotoTitleLayout {
    override fun invoke(): PhotoTitleLayout {
        val header = PhotoTitleLayout(context)
        header.id = 101
        edit.linear.addView(header, LPL.createMW().get())
        // The phone text is placed right after the header, so edit.textPhoneBeforeHeader must
        // already exist when this runs.
        edit.linear.addView(edit.textPhoneBeforeHeader, LPL.createMW().margins(Dimens.d32, Dimens.d10, Dimens.d32, 0).get())
        return header
    }
}
