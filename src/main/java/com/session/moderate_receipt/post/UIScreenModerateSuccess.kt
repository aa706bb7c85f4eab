/*
 * Shows a result page after moderation, with a heading and message chosen by `completed`, an
 * animated image and an OK button that closes the screen. Three weighted children with zero height
 * share the vertical space in a 0.25 : 0.4 : 0.3 ratio. The button keeps its natural height below
 * them.
 */
package com.session.moderate_receipt.post

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.session.core.UIButtonGradient
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.UIBaseNavShell
import com.session.core.ui.shell.nav.requestBack
import com.session.core.utils.ResourceHelper
import com.garraria.Dimens.d10
import com.garraria.Dimens.d16
import com.garraria.Dimens.d60
import com.garraria.Paints
import com.garraria.image.ImageLoader
import com.garraria.image.LoaderImageView
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR

@SuppressLint("ViewConstructor", "SetTextI18n")
class UIScreenModerateSuccess(
    context: Context,
    completed: Boolean
) : BaseScreen(context) {

    private val linear = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
    }

    override fun getTitle(): CharSequence? {
        return  getStr("moderate_receipt_title")
    }

    init {
        setBackgroundColor(Color.WHITE)
        // All content lives in this vertical container, so the weights apply to its height.
        addView(linear, LPR.create().get())

        val textView1 = TextView(context).apply {
            Paints.SetText(this, "OpenSans-SemiBold.ttf", 22, Color.parseColor("#613BFE"))
            // `completed` true gives the congratulation text, and false gives the cancelled title.
            text =
                if (completed)
                    getStr("congratulation")
                else
                    getStr("business_loyal_wizard_complete_cenceled_title")
            gravity = Gravity.CENTER
        }
        linear.addView(textView1, LPL.create(0).weight(0.25f).get())

        linear.addView(object : LoaderImageView(context) {
            // Every bitmap is passed on with `isFirst` forced to false, whatever the loader
            // reports.
            override fun Set(b: Bitmap, isFirst: Boolean) {
                super.Set(b, false)
            }
        }.apply {
            ImageLoader.Load(this, ResourceHelper.getUrl("add_receipt_done_gif"))
        }, LPL.create(0).weight(0.4f).get())

        val textView2 = TextView(context).apply {
            Paints.SetText(this, "OpenSans-Regular.ttf", 18, Color.BLACK)
            text =
                if (completed)
                    getStr("business_loyal_wizard_complete")
                else
                    getStr("business_loyal_wizard_complete_cenceled")

            gravity = Gravity.CENTER
        }
        // The wide side margins narrow the message text so it wraps inside the page.
        linear.addView(textView2, LPL.create(0).weight(0.3f).margins(d60, 0, d60).get())

        val button = UIButtonGradient(context).apply {
            text = getStr("ok")
            click(this) {
                requestBack()
            }
        }
        linear.addView(button, LPL.createMW().margins(d16, d10, d16, d10).get())
    }

    /**
     * This runs after the first init block, so the tag is set once the layout is built.
     */
    init {
        tag = UIBaseNavShell.IgnoreStack
    }
}
