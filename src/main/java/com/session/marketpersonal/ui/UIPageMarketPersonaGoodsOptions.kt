/*
 * A form screen that edits one DataResultDynamic item in place. Each editor, date picker and
 * switch reads its starting value from a key of data when it is built, and writes back to that key
 * on each change. Kotlin initializes the fields in declaration order before init runs. init then
 * stacks them in the linear layout returned by getUILinear, putting a currency symbol over the
 * right side of the price editor. Dates are read with the pattern "yyyy-MM-dd'T'HH:mm:ssZ" and
 * shown as day/month/year.
 */
package com.session.marketpersonal.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.InputFilter
import android.text.InputType
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.session.core.dialog.DialogCalendar
import com.session.core.extensions.addTextWatcher
import com.session.core.extensions.click
import com.session.core.extensions.currencySymbol
import com.session.core.extensions.getStr
import com.session.core.ui.UIEditor
import com.session.core.ui.UISpinner
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUILinear
import com.session.core.utils.DateFormats
import com.session.core.utils.FormatHelper
import com.session.core.utils.PaintsSessia
import com.garraria.CharsStyler
import com.garraria.Dimens
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic

@SuppressLint("SetTextI18n")
class UIPageMarketPersonaGoodsOptions(context: Context, data: DataResultDynamic, currencySymbol:String?=null) : BaseScreen(context) {
    /**
     * Display pattern used after a date is picked; the initial display in each spinner uses the
     * same pattern as a literal.
     */
    val dataFormater="dd/MM/yyyy"
    private val editorVendorCode=UIEditor(context).also {
        it.setupTheme(UIEditor.Theme.GRAYFORM)
        it.hintText=getStr("screen_pm_vendor_code_title")
        it.setText(data.getString("","vendorCode"))

        // Stores the trimmed text on every change, so surrounding spaces stay visible in the
        // editor but never reach vendorCode.
        it.addTextWatcher { _ ->
            data.setString(it.text.toString().trim(),"vendorCode")
        }
    }

    private val editorRetailPrice=UIEditor(context).also {
        it.inputType= InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        it.filters= arrayOf(FormatHelper.DecimalDigitsInputFilter(12,2))

        it.setupTheme(UIEditor.Theme.GRAYFORM)
        it.hintText=getStr("screen_pm_retail_price_title")
        it.setText(FormatHelper.getPrice(data.getDouble(null,"retailPrice")))
        // set while the text is changed in code, so the watcher does not store it
        var setter=false
        // The flag is reset after every change, so it suppresses exactly one programmatic setText,
        // not later user typing.
        it.addTextWatcher { _ ->
            if (!setter){
                data.setDouble(FormatHelper.parse(it.text?.toString()),"retailPrice")
            }
            setter=false
        }
        it.setOnFocusChangeListener { view, b ->

            if (b&&it.text.toString().contains("\\s+".toRegex())){
                setter=true
                it.setText(it.text.toString().replace("\\s+".toRegex(),"").replace(",","."))

                return@setOnFocusChangeListener
            }
            // On losing focus, non-blank text is parsed and re-rendered through getPrice. The
            // value itself was already stored by the watcher while typing, so this rewrite is kept
            // out of data.
            if (!b&&it.text.toString().isNotBlank()) {
                setter = true
                it.setText(FormatHelper.getPrice(FormatHelper.parse(it.text?.toString())))
            }
        }
    }

    private val editorMaxPurchases=UIEditor(context).also {
        it.inputType= InputType.TYPE_CLASS_NUMBER
        it.filters= arrayOf(InputFilter.LengthFilter(10))

        it.setupTheme(UIEditor.Theme.GRAYFORM)
        it.hintText=getStr("screen_pm_max_num_purchases_title")
        it.setText(data.getInteger(null,"quantityLimitForSale")?.toString() ?: "")

        it.addTextWatcher { _ ->
            try{
                // Empty text stores null; a number above Int.MAX_VALUE (ten digits fit the length
                // filter) throws, so the last stored value is kept.
                val t=it.text.toString().trim()
                data.setInteger(if (t.isEmpty()) null else t.toInt(),"quantityLimitForSale")
            }catch (e:Throwable){
                e.printStackTrace()
            }
        }
    }

    private val editorMaxPurchasesGlobal=UIEditor(context).also {
        it.inputType= InputType.TYPE_CLASS_NUMBER
        it.filters= arrayOf(InputFilter.LengthFilter(10))

        it.setupTheme(UIEditor.Theme.GRAYFORM)
        it.hintText=getStr("screen_pm_max_num_purchases_global_title")
        it.setText(data.getInteger(null,"quantityLimitForSaleGlobal")?.toString() ?: "")

        // Same rules as the per-sale limit, but for the global key: empty text stores null, and a
        // number that does not fit in Int throws and is caught, so the earlier value stays.
        it.addTextWatcher { _ ->
            try{
                val t=it.text.toString().trim()
                data.setInteger(if (t.isEmpty()) null else t.toInt(),"quantityLimitForSaleGlobal")
            }catch (e:Throwable){
                e.printStackTrace()
            }
        }
    }

    private val spinnerDateFrom=UISpinner(context).also {
        it.hintText=getStr("screen_pm_start_sale_date_title")

        it.setupTheme(UIEditor.Theme.GRAYFORM)
        // Each tap builds a new calendar dialog and preselects the stored date when it parses. The
        // callback stores the picked date through DateFormats.formatTime, or null when no date
        // comes back, and shows it with dataFormater.
        it.click {
            DialogCalendar(context).also {d->
                data.getDate("yyyy-MM-dd'T'HH:mm:ssZ","availabilityDateFrom")?.also {d1->
                    d.setDate(d1)
                }

                d.setCallback {date->
                    data.setString(date?.let(DateFormats::formatTime), "availabilityDateFrom")
                    it.editor.setText(DateFormats.dateToString(date,dataFormater))

                }

                d.show()
            }

        }
        // Fills the field once at construction; a missing or unparseable stored date leaves it
        // empty.
        data.getDate("yyyy-MM-dd'T'HH:mm:ssZ","availabilityDateFrom")?.also {d1->
            it.editor.setText(DateFormats.dateToString(d1, "dd/MM/yyyy"))

        }
    }

    private val spinnerDateTo=UISpinner(context).also {
        it.hintText=getStr("screen_pm_end_sale_date_title")

        it.setupTheme(UIEditor.Theme.GRAYFORM)
        // Same flow as the start date, bound to availabilityDateTo.
        it.click {
            DialogCalendar(context).also {d->
                data.getDate("yyyy-MM-dd'T'HH:mm:ssZ","availabilityDateTo")?.also {d1->
                    d.setDate(d1)
                }

                d.setCallback {date->
                    data.setString(date?.let(DateFormats::formatTime), "availabilityDateTo")
                    it.editor.setText(DateFormats.dateToString(date,dataFormater))

                }

                d.show()
            }

        }
        data.getDate("yyyy-MM-dd'T'HH:mm:ssZ","availabilityDateTo")?.also {d1->
            it.editor.setText(DateFormats.dateToString(d1, "dd/MM/yyyy"))

        }
    }

    private val recommendedSwitch: SwitchCompat = SwitchCompat(context).also {
        PaintsSessia.SetBlack(it, 16)
        it.text = CharsStyler.create()
            .append(getStr("recommended_item_switch_title"), 16, Color.BLACK).append("\n")
            .append(getStr("recommended_item_switch_hint"), 13, 0xFF999999.toInt()).get()

        // The switch is on for any non-zero stored value and also for null, so only an explicit 0
        // turns it off.
        it.setChecked(data.getInteger(0,"isRecommended").let { p->
            p==null||p!=0
        })

        // Writes 1 or 0, so after any toggle the key holds one of those two values.
        it.setOnCheckedChangeListener { compoundButton, b ->
            data.setInteger(if (b) 1 else 0 ,"isRecommended")
        }
    }

    init {
        getUILinear(this).also {
            it.addView(editorVendorCode, LPL.createMW().margins(Dimens.d16,Dimens.d16,Dimens.d16,0).get())

            // The RelativeLayout lets the symbol sit over the editor's right edge, centered
            // vertically and inset by d12. When no currencySymbol was passed, the symbol text is
            // empty.
            it.addView(RelativeLayout(context).also {c->
                val symbol= TextView(context).also {v->
                    v.text= currencySymbol?.currencySymbol(18, 0xFF999999.toInt())?:""
                }
                c.addView(editorRetailPrice,LPR.createMW().get())
                c.addView(symbol,LPR.createWrap().right().centerV().marginRight(Dimens.d12).get())

            }, LPL.createMW().margins(Dimens.d16,Dimens.d16,Dimens.d16,0).get())

            it.addView(editorMaxPurchases, LPL.createMW().margins(Dimens.d16,Dimens.d16,Dimens.d16,0).get())
            it.addView(editorMaxPurchasesGlobal, LPL.createMW().margins(Dimens.d16,Dimens.d16,Dimens.d16,0).get())

            it.addView(spinnerDateFrom, LPL.createMW().margins(Dimens.d16,Dimens.d16,Dimens.d16,0).get())
            it.addView(spinnerDateTo, LPL.createMW().margins(Dimens.d16,Dimens.d16,Dimens.d16,0).get())

            // The switch is the last row, so it alone also gets a bottom margin.
            it.addView(recommendedSwitch, LPL.createMW().margins(Dimens.d16,Dimens.d16,Dimens.d16,Dimens.d16).get())
        }

    }


}
