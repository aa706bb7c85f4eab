/*
 * Builds a form screen that creates or edits one showcase category of a store: a live preview
 * tile, a parent-folder picker, name and sort fields, and a color picker paired with a hex text
 * field. The construction-time block fills the fields from the store's category tree, either from
 * the edited entry or from a folder preselected through createParams. refreshPreview ties the
 * name, picker and hex field together, so all three change in step. Save sends the form to the
 * create or edit endpoint, and delete appears only in edit mode; both go back on success.
 */
package com.session.marketpersonal.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.RelativeLayout

import com.session.core.AppConst
import com.session.core.Events
import com.session.core.components.setRequest
import com.session.core.data.DataItemBigTitle
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.DialogRequestList
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.addTextWatcher
import com.session.core.extensions.click
import com.session.core.extensions.copyToClipboard
import com.session.core.extensions.getStr
import com.session.core.interfaces.api
import com.session.core.ui.UIEditor
import com.session.core.ui.UIItemBigTitle
import com.session.core.ui.UISpinner
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.SecondUIButton
import com.session.core.ui.shell.nav.UIButton
import com.session.core.ui.shell.nav.UILinear

import com.garraria.Dimens
import com.garraria.EventsUtils
import com.garraria.KeyboardUtil
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer

import com.session.marketpersonal.filters.ColorInputFilter

import lib.color.picker.ColorPickerConfig
import lib.color.picker.ColorPickerView
import lib.color.picker.listener.ColorSelectionListener

class UIScreenMarketPersonalEditCategory(
    context: Context,
    private val storeId: Int,
    val categoryId: Int? = null,
    createParams: HashMap<String, Any>? = null
) : BaseScreen(context) {
    /**
     * Starts null and stays null unless the picker dialog, the tree lookup or the folder
     * preselection finds a matching item; save sends whatever it holds.
     */
    private var parentId: Int? = null

    companion object {
        /**
         * Runs once when the class is initialized, before any instance, so the category list
         * dialog can render items of that request with UIItemFolderHeader.
         */
        init {
            ListVisualizer.Register(api.marketApi.marketShowcaseCategories.name, ::UIItemFolderHeader)
        }
    }

    private val categoryPreviewItem = UIItemBigTitle(context)
    private val spinnerCategory = UISpinner(context).apply spinner@{
        setupTheme(UIEditor.Theme.GRAYFORM)
        setHintText(getStr("lessons_section"))
        click {
            DialogRequestList(context).apply {
                setTitle(getStr("screen_pm_folder_spinner_category_hint"))
                // Loads the store's category list into the dialog; the picked item's id becomes
                // the parent sent on save.
                setData(api.marketApi.marketShowcaseCategories, Args(storeId), Dimens.d400, true)
                listView.setOnItemClick { view, position, data ->
                    (data as? DataResultDynamic.DataItemDynamic)?.let {
                        parentId = it.id
                        this@spinner.setText(it.getString("", "name"))
                    }
                    hide()
                }
            }.show()
        }
    }
    private val editorName = UIEditor(context).apply {
        setupTheme(UIEditor.Theme.GRAYFORM)
        setHintText(getStr("screen_pm_name_title"))
        // Every edit to the name re-renders the preview, so the tile always shows the current
        // title.
        addTextWatcher {
            refreshPreview()
        }
    }
    @SuppressLint("ResourceType")
    private val editorSort = UIEditor(context).apply {
        // Fixed id so that editorName can be placed to the left of it
        id = 2
        setHintText(getStr("pm_sorting_title_short"))
        gravity = Gravity.CENTER
        inputType = InputType.TYPE_CLASS_NUMBER
        // Together with the number input type, this limits the sort value to at most four digits,
        // 0 to 9999.
        filters = arrayOf(InputFilter.LengthFilter(4))
        setupTheme(UIEditor.Theme.GRAYFORM)
    }

    /**
     * Properties initialize in declaration order, but the watchers that call this are added before
     * colorPicker and editorColor exist; the first explicit call comes from the init block, after
     * every property is set.
     */
    private fun refreshPreview() {
        categoryPreviewItem.setData(
            0, DataItemBigTitle(
                if (editorName.text.isNotBlank()) {
                    editorName.text
                } else {
                    getStr("screen_pm_category_example_title")
                }, colorPicker.color
            )
        )
        // Writes the picker's color back as text, so dragging the picker also updates the hex
        // field.
        editorColor.setText(categoryColorString)
    }

    private val colorPicker = ColorPickerView(
        context,
        null,
        0,
        ColorPickerConfig(0.7f, 0f, 0f, 0.7f)
    ).apply {
        setColorSelectionListener(object : ColorSelectionListener {
            override fun onColorSelected(color: Int) {
                refreshPreview()
            }
        })
    }
    private val editorColor = UIEditor(context).apply {
        gravity = Gravity.CENTER
        setupTheme(UIEditor.Theme.ACCENT)
        // Seven characters fit a leading hash plus six hex digits.
        filters = arrayOf(
            InputFilter.LengthFilter(7),
            ColorInputFilter(true)
        )
        setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                event?.keyCode == KeyEvent.KEYCODE_ENTER
            ) {
                // parseColor throws on malformed text, which is caught here and turned into null.
                val color = try {
                    Color.parseColor(text.toString())
                } catch (e: Throwable) {
                    null
                }

                // An unparseable value changes nothing and keeps the keyboard open, yet the Enter
                // press is still consumed.
                if (color != null) {
                    colorPicker.color = color
                    refreshPreview()
                    KeyboardUtil.Close(v)
                }

                true
            } else {
                false
            }
        }
        // A long press copies the current hex text to the clipboard.
        setOnLongClickListener {
            copyToClipboard(text, true)
            true
        }
    }

    /**
     * The mask drops the alpha byte, so 0xFFF5FAFF becomes "#F5FAFF".
     */
    private val categoryColorString: String
        get() = String.format("#%06X", (0xFFFFFF and colorPicker.color))

    override fun getTitle(): CharSequence? {
        return getStr(if (categoryId == null) "screen_pm_add_category_title" else "screen_pm_edit_category_title")
    }

    override fun getInAppUrl(): String {
        // Kotlin string templates render a null categoryId as the text "null".
        return "/marketpersonal/$storeId/category/$categoryId"
    }

    init {
        setBackgroundColor(Color.WHITE)

        // Edit mode loads the full tree and looks up the entry whose id equals categoryId; without
        // a match, the fields keep their defaults.
        if (categoryId != null) {
            setRequest(
                api.marketApi.marketShowcaseCategoriesTree,
                Args(storeId)
            ) { data ->
                data.searchItem("items", DataResultDynamic.SearchFilter { el, _ ->
                    el.getInteger(null, "id") == categoryId
                })?.let { el ->
                    data.searchItem("items", DataResultDynamic.SearchFilter { el2, _ ->
                        el2.getInteger(null, "id") == el.getInteger(0, "parent")
                    })?.let {
                        // The parent is the tree item whose id equals the entry's parent value,
                        // which defaults to 0. If no item has that id, parentId stays null and the
                        // spinner stays empty.
                        parentId = it.getInteger(null, "id")
                        spinnerCategory.setText(it.getString("", "name"))
                    }
                    editorName.setText(el.getString("", "name"))
                    // Falls back to the text "0" when the entry has no sort value.
                    editorSort.setText(el.getString("0", "sort"))
                    el.getString(null, "bg_color")?.let {
                        (try {
                            // The stored color has no leading hash, so one is added before
                            // parsing; unparseable values leave the picker unchanged.
                            Color.parseColor("#${it}")
                        } catch (e: Throwable) {
                            null
                        })?.let { colorInt ->
                            colorPicker.color = colorInt
                            refreshPreview()
                        }
                    }
                }
            }.setEveryAttachFirst(false)
        } else {
            setRequest(
                api.marketApi.marketShowcaseCategoriesTree,
                Args(storeId)
            ) { data ->
                val toFolder = createParams?.get("toFolder") as? Int
                data.searchItem("items", DataResultDynamic.SearchFilter { el, _ ->
                    toFolder == null || el.getInteger(null, "id") == toFolder
                })?.let {
                    spinnerCategory.setText(it.getString("", "name"))
                    parentId = it.getInteger(null, "id")
                }
            }
            // Create mode takes the sort from createParams, for example 5 becomes "5", or uses "0"
            // when it is absent.
            editorSort.setText(createParams?.get("sort")?.toString() ?: "0")
        }

        // Sets the initial picker color, 0xFFF5FAFF, which the hex field shows as "#F5FAFF" once
        // refreshPreview runs.
        colorPicker.setColor(0xFFF5FAFF.toInt())

        refreshPreview()

        UILinear.apply {
            addView(categoryPreviewItem, LPL.createMW().get())
            addView(spinnerCategory, LPL.createMW().margins(
                Dimens.d16, Dimens.d16, Dimens.d16, 0
            ).get())
            addView(RelativeLayout(context).apply {
                // The sort field sits at the right edge with a fixed width, and the name field
                // stretches to fill the space on its left.
                addView(editorSort, LPR.create(Dimens.d50, AppConst.HeightSpinner).right().centerV()
                    .get())
                addView(
                    editorName, LPR.createMW()
                        .leftOf(editorSort.id).marginRight(Dimens.d16)
                        .get()
                )
            }, LPL.createMW().margins(
                Dimens.d16, Dimens.d16, Dimens.d16, 0
            ).get())
            addView(RelativeLayout(context).apply {
                addView(
                    colorPicker, LPR.create(Dimens.d220).marginTop(Dimens.d8).get()
                )
                addView(editorColor, LPR.createW(Dimens.d80).center().get())
            })
        }

        UIButton.apply {
            text = getStr("save")
            click {
                // The same argument list serves both endpoints; categoryId is null when creating.
                showProgress(if (categoryId == null) api.marketApi.createCategory else api.marketApi.editCategory, Args(
                    storeId,
                    categoryId,
                    editorName.text.toString().trim(),
                    "header",
                    parentId,
                    categoryColorString.replace("#", ""),
                    try {
                        // An empty sort field throws here and is sent as null instead of a number.
                        editorSort.text.toString().toInt()
                    } catch (e: Throwable) {
                        null
                    },
                    null
                )) {
                    EventsUtils.Event(Events.requestBack)
                }
            }
        }

        // Deletion needs an existing category, so the second button is set up only in edit mode.
        if (categoryId != null) {
            SecondUIButton.apply {
                text = getStr("dialog_bt_delete")
                setupWhiteButton()
                click {
                    // The delete request runs only after the user confirms in the dialog, and the
                    // screen goes back once it succeeds.
                    DialogMessage.showDeleteDialog(context) {
                        showProgress(api.marketApi.deleteCategory, Args(categoryId)) {
                            EventsUtils.Event(Events.requestBack)
                        }
                    }
                }
            }
        }
    }
}
