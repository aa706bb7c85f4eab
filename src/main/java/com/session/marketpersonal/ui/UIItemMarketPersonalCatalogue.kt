/*
 * A catalogue row with a spinner showing the catalogue name and a short numeric editor for its
 * sort value. Tapping the spinner raises an action that the owning page handles, for example by
 * opening a category picker. Typing in the editor writes "sort" into the row's data, calls
 * applyChangedData and then raises a sort-changed action. Both setData and changeData push the
 * name and sort from the data back into the two views.
 */
package com.session.marketpersonal.ui

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import com.session.core.AppConst
import com.session.core.extensions.addTextWatcher
import com.session.core.extensions.click
import com.session.core.extensions.performAction
import com.session.core.ui.UIEditor
import com.session.core.ui.UISpinner
import com.garraria.Dimens
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

@SuppressLint("ResourceType")
class UIItemMarketPersonalCatalogue(context: Context) : BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {

    private val spinnerCatalogueName = UISpinner(context).apply {
        // The ids 1 and 2 let the spinner be laid out leftOf the sort editor.
        id = 1
        setupTheme(UIEditor.Theme.GRAYFORM)
        editor.setPadding(Dimens.d8, Dimens.d14, Dimens.d8 + editor.offsetRightPadding, Dimens.d14)
        click {
            // The action name must match the string the page passes to setActionListener, or the
            // click is not handled.
            this@UIItemMarketPersonalCatalogue.performAction("UIScreenMarketPersonalEditGoodsActionItemSpinnerCategoryClicked")
        }
    }

    private val editSort = UIEditor(context).apply {
        id = 2
        gravity = Gravity.CENTER
        inputType = InputType.TYPE_CLASS_NUMBER
        // A number-only input capped at four characters keeps values within 0–9999, so toInt
        // cannot overflow here.
        filters = arrayOf(InputFilter.LengthFilter(4))
        setupTheme(UIEditor.Theme.GRAYFORM)
        setPadding(Dimens.d8, Dimens.d14, Dimens.d8, Dimens.d14)
        addTextWatcher {
            if (it.isNotBlank()) {
                // If parsing still fails, the earlier "sort" value is kept, because a null result
                // skips setInteger.
                val sort = try {
                    it.toString().toInt()
                } catch (e: Throwable) {
                    null
                }
                sort?.let { value -> this@UIItemMarketPersonalCatalogue.data.setInteger(value, "sort") }
            } else {
                // Clearing the field stores a null sort rather than 0.
                this@UIItemMarketPersonalCatalogue.data.setInteger(null, "sort")
            }
            // The data is written first, so applyChangedData and the page's action both see the
            // updated sort.
            applyChangedData()
            this@UIItemMarketPersonalCatalogue.performAction("UIScreenMarketPersonalEditGoodsActionItemEditorSortChanged")
        }
    }

    init {
        addView(editSort, LPR.create(Dimens.d50, AppConst.HeightSpinner).right().centerV().marginRight(Dimens.d16).get())
        addView(spinnerCatalogueName, LPR.createMW().leftOf(editSort.id).margins(Dimens.d16, Dimens.d4, Dimens.d16, Dimens.d4).get())
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        spinnerCatalogueName.setText(data.getString("", "name"))
        // A null sort shows as an empty field.
        editSort.setText(data.getInteger(null, "sort")?.toString() ?: "")
    }

    /**
     * A change is rendered with the same full rebind as a new item.
     */
    override fun changeData(data: DataResultDynamic.DataItemDynamic) {
        setData(data)
    }
}
