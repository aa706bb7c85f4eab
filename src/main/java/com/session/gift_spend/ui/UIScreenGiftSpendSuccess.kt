/*
 * Builds a white success screen as one vertical column: a title, an image loaded from a resource
 * URL, a message with the kickname inserted, and a done button that goes back. The top three rows
 * have zero height and share the space by weights 0.25, 0.4 and 0.3. The button keeps its own
 * height below them. The IgnoreStack tag is set after all views are added.
 */
package com.session.gift_spend.ui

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
import com.session.core.utils.blue
import com.garraria.CharsStyler as CharSequenceFactory
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.image.ImageLoader
import com.garraria.image.LoaderImageView
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR

@SuppressLint("SetTextI18n", "ViewConstructor")
class UIScreenGiftSpendSuccess(context: Context, kickname:String?) : BaseScreen(context) {
    /**
     * Column that holds every row and is the screen's only child added in init.
     */
    private val linear:LinearLayout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    /**заголовок для нав меню*/
    override fun getTitle(): CharSequence = getStr("gift_business_page_title")
    /**Кастомная urla на экран*/
    override fun getInAppUrl(): String = "/kick/spend/success"

    init {
        setBackgroundColor(Color.WHITE)
        addView(linear, LPR.create().get())

        //header
        linear.addView(TextView(context).apply {
            Paints.SetText(this, "OpenSans-SemiBold.ttf", 22, -10404866)
            text = getStr("gift_business_page_success_alert")
            gravity = Gravity.CENTER
        }, LPL.create(0).weight(0.25f).get())

        //аним
        linear.addView(object : LoaderImageView(context) {
            init { ImageLoader.Load(this, ResourceHelper.getUrl("add_receipt_done_gif")) }
            // Passes each bitmap on with animated forced to false, whatever the loader asked for.
            override fun Set(b: Bitmap, animated: Boolean) {
                super.Set(b, false)
            }
        }, LPL.create(0).weight(0.4f).get())

        //текст
        val list = getStr("gift_business_page_success_text").split("%s")
        linear.addView(TextView(context).apply {
            Paints.SetText(this, "OpenSans-Regular.ttf", 18, Color.BLACK)

            // The localized text is split at %s. list[0] comes first, then the kickname in quotes
            // and blue, and color(null) ends the blue before list.getOrNull(1). For example, "Gift
            // %s spent" with Bob gives "Gift " + blue "\"Bob\"" + " spent". Text with no %s yields
            // only list[0], and a null kickname passes null to text().
            text = CharSequenceFactory.chars().text(list[0]).blue().text(kickname?.let { "\"" + it + "\"" }).color(null).text(list.getOrNull(1))
            gravity = Gravity.CENTER
        }, LPL.create(0).weight(0.30f).margins(Dimens.d60,0,Dimens.d60).get())

        linear.addView(UIButtonGradient(context).apply {
            text = getStr("done")
            // Inside apply, plain this is the button, so the qualified this is needed to pass the
            // screen to requestBack.
            click { requestBack(this@UIScreenGiftSpendSuccess) } // Закрыть экран
        }, LPL.createMW().margins(Dimens.d16,Dimens.d10,Dimens.d16,Dimens.d10).get())

        tag = UIBaseNavShell.IgnoreStack
    }

}
