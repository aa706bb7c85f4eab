/*
 * Builds an edit form for a personal market goods item whose fields write straight into the
 * DataResultDynamic passed in, so the caller reads the edited values back from that same object.
 * Each editor is seeded from the data's current value and then pushes every text change back under
 * its key ("name", "shortName", "price", "description"), the image selector writes "logo", and the
 * visibility spinner writes "availableStatus". The price editor switches between formatted display
 * text and plain decimal text as focus changes. After the views are added in order, a visibilities
 * request fills the spinner label with the name that matches the stored status.
 */
package com.session.marketpersonal.ui

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.widget.RelativeLayout
import android.widget.TextView

import com.session.core.components.setRequest
import com.session.core.extensions.addTextWatcher
import com.session.core.extensions.click
import com.session.core.extensions.currencySymbol
import com.session.core.extensions.getStr
import com.session.core.extensions.showSelector
import com.session.core.interfaces.api
import com.session.core.ui.UIEditor
import com.session.core.ui.UISpinner
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.uiLinear
import com.session.core.utils.FormatHelper
import com.session.core.utils.PaintsSessia
import com.session.core.utils.imageselector.UISingleImageSelector
import com.garraria.Dimens
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

class UIPageMarketPersonalGoodsDescription(
    context: Context,
    data: DataResultDynamic,
    currency:String? = null) : BaseScreen(context) {

    private val imageSelector:UISingleImageSelector

    private val editorName:UIEditor
    private val editorShortName:UIEditor
    private val editorPrice:UIEditor
    private val editorDescription:UIEditor
    private val spinnerVisibility:UISpinner

    init {
        imageSelector = UISingleImageSelector(context)
        imageSelector.setSize(800)
        imageSelector.titleText.text = getStr("post_attach_image").toUpperCase()
        PaintsSessia.SetAccent(imageSelector.titleText, 16)
        imageSelector.setOnChange {
            data.setString(it, "logo")
        }
        // The null default means setImage runs only when a logo is already stored.
        data.getString(null, "logo")?.let { imageSelector.setImage(it) }

        editorName = UIEditor(context).apply {
            setSingleLine(false)
            setupTheme(UIEditor.Theme.GRAYFORM)
            hintText = getStr("screen_pm_name_title")
            // The empty default leaves the editor blank when no name is stored.
            setText(data.getString("", "name"))
            addTextWatcher{
                // The stored value is trimmed, so it can differ from the shown text by surrounding
                // whitespace.
                data.setString(text.toString().trim(), "name")
            }
        }

        editorShortName = UIEditor(context).apply {
            setupTheme(UIEditor.Theme.GRAYFORM)
            hintText = getStr("screen_pm_shortname_title")
            setText(data.getString("", "shortName"))
            addTextWatcher{
                data.setString(text.toString().trim(), "shortName")
            }
        }

        editorPrice = UIEditor(context).apply {
            // set while the focus listener rewrites the text, so the watcher skips that change
            var fromInnerChange = false

            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            filters = arrayOf(FormatHelper.DecimalDigitsInputFilter(length = 12, digitsAfterZero = 2))
            setupTheme(UIEditor.Theme.GRAYFORM)
            hintText = getStr("screen_pm_price_title")
            // The seed text is set before the watcher is attached, so it does not write back into
            // the data.
            setText(FormatHelper.getPrice(data.getDouble(null, "price")))
            // The flag suppresses exactly one watcher call and is then cleared, so a rewrite from
            // the focus listener is not parsed and stored, while later typing is stored again.
            addTextWatcher{
                if(!fromInnerChange){
                    data.setDouble(FormatHelper.parse(text.toString()), "price")
                }
                fromInnerChange = false
            }
            this.setOnFocusChangeListener { view, b ->
                if (b) {
                    // On gaining focus, formatted text with spaces is turned into plain editable
                    // decimal text, e.g. "1 234,50" becomes "1234,50" and then "1234.50".
                    if (this.text.toString().contains("\\s+".toRegex())) {
                        fromInnerChange = true
                        this.setText(this.text.toString().replace("\\s+".toRegex(), "").replace(",", "."))
                        return@setOnFocusChangeListener
                    }
                }
                if (!b){
                    // On losing focus, non-blank text is parsed and shown in price format; blank
                    // text is left unchanged. The data already holds the parsed value from typing,
                    // so the flag keeps this rewrite from being stored again.
                    if(!this.text.toString().isBlank()) {
                        fromInnerChange = true
                        this.setText(FormatHelper.getPrice(FormatHelper.parse(text.toString())))
                    }
                }
            }
        }


        editorDescription = UIEditor(context).apply {
            setSingleLine(false)
            setupTheme(UIEditor.Theme.GRAYFORM)
            hintText = getStr("screen_pm_description_title")
            setText(data.getString("", "description"))
            addTextWatcher{
                data.setString(text.toString().trim(), "description")
            }
        }

        spinnerVisibility = UISpinner(context).apply {
            setupTheme(UIEditor.Theme.GRAYFORM)
            hintText = getStr("screen_pm_goods_spinner_description_hint")
            click {
                // The picker reads only cached visibilities; with no cached data, the click does
                // nothing.
                api.marketApi.getVisibilities().cacheData?.let { cacheData ->
                    val dataList = cacheData.createList("id", "items", null)
                    // The name list and dataList share indices, so the chosen index maps back to
                    // its item; getOrNull ignores an index outside the list.
                    dataList.map { it.getString("", "name") }.showSelector(
                        context,
                        getStr("screen_pm_goods_spinner_description_hint")
                    ){ index ->
                        dataList.getOrNull(index)?.let { item ->
                            this@apply.setText(item.getString("", "name"))
                            // The item's id is stored as the status, while its name is only shown.
                            data.setInteger(item.id, "availableStatus")
                        }
                    }
                }
            }
        }

        val d16 = Dimens.d16
        uiLinear.addView(editorName, LPL.createMW().margins(d16, d16, d16, 0).get())
        uiLinear.addView(editorShortName, LPL.createMW().margins(d16, d16, d16, 0).get())
        val priceLayout = RelativeLayout(context)
        val txtCurrency = TextView(context).apply{
            // The currency symbol sits over the right edge of the price field and is empty when no
            // currency is given.
            text = currency?.currencySymbol(18, Color.parseColor("#999999")) ?: ""
        }
        priceLayout.addView(editorPrice, LPR.createMW().get())
        priceLayout.addView(txtCurrency, LPR.createWrap().right().centerV().marginRight(Dimens.d12).get())
        uiLinear.addView(priceLayout, LPL.createMW().margins(d16, d16, d16, 0).get())

        uiLinear.addView(editorDescription, LPL.createMW().margins(d16, d16, d16, 0).get())
        uiLinear.addView(spinnerVisibility, LPL.createMW().margins(d16, d16, d16, 0).get())
        uiLinear.addView(imageSelector, LPL.create(Dimens.d200, LPL.WRAP).margins(Dimens.d11, d16, 0, Dimens.d11).get())

        setRequest(this, api.marketApi.getVisibilities(), Request.EmptyArgs) {
            // The spinner label shows the visibility whose id equals the stored availableStatus;
            // with no match, the label is not set.
            val item = it.searchItem("items", DataResultDynamic.ItemPredicate { entry, _ ->
                entry.getInteger(null, "id") == data.getInteger(null, "availableStatus")
            })
            item?.apply {
                spinnerVisibility.setText(getString("", "name"))
            }
        }.setShowCacheUntilProgress(true)
    }
}
