/*
 * Builds a screen that creates or edits one showcase folder of a store. With a folderId, it loads
 * the store's category tree, finds that folder and its parent, and fills the parent spinner, name,
 * sort and image from them. Without one, it preselects a parent from the "toFolder" entry of
 * createParams and prefills sort. The spinner dialog writes parentId and the image selector writes
 * imageBase64. Save sends these with the editor texts to the create or edit request and goes back
 * on success, and editing also offers a confirmed delete.
 */
package com.session.marketpersonal.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.AppConst
import com.session.core.Events
import com.session.core.components.setRequest
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.DialogRequestList
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.interfaces.api
import com.session.core.ui.UIEditor
import com.session.core.ui.UISpinner
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getSecondUIButton
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUILinear
import com.session.core.utils.PaintsSessia
import com.session.core.utils.imageselector.UISingleImageSelector
import com.garraria.Dimens.d4
import com.garraria.Dimens.d8
import com.garraria.Dimens.d11
import com.garraria.Dimens.d14
import com.garraria.Dimens.d16
import com.garraria.Dimens.d50
import com.garraria.Dimens.d200
import com.garraria.Dimens.d400
import com.garraria.EventsUtils
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer

@SuppressLint("ResourceType")
class UIScreenMarketPersonalEditFolder(context: Context, internal val storeId : Int,
                                         internal val folderId : Int? = null, createParams: HashMap<String, Any>? = null)
    : BaseScreen(context)
{
    companion object {

        init {
            // Runs once, when the companion is first initialized, so that list rows from the
            // marketShowcaseCategories request are drawn as UIItemFolderHeader views, including
            // the rows in the spinner's dialog.
            ListVisualizer.Register(api.marketApi.marketShowcaseCategories.name) {
                UIItemFolderHeader(it)
            }
        }

    }

    /**
     * Holds the base64 image from the selector's onChange and stays null until that callback
     * fires. Whatever it holds at save time is sent as the image argument.
     */
    private var imageBase64: String? = null
    /**
     * The parent category id sent on save. It is set either by the prefill in init or by a pick in
     * the spinner dialog, and the last one wins.
     */
    internal var parentId: Int? = null

    private val imageSelector = UISingleImageSelector(context).apply {
        setSize(720)
        titleText.text = getStr("post_attach_image")
        PaintsSessia.SetAccent(titleText, 18)
        onChange = { imageBase64 = it }
    }

    internal val spinnerCategory = UISpinner(context).apply spinner@{
        setupTheme(UIEditor.Theme.GRAYFORM)
        editor.setPadding(d8, d14, d8 + editor.offsetRightPadding, d14)
        click(this) {
            DialogRequestList(context).apply {
                title = getStr("screen_pm_folder_spinner_category_hint")
                setData(api.marketApi.marketShowcaseCategories,
                    Args(storeId), heightLimit = d400, isAutocompleteVisible = true)
                // Only DataItemDynamic rows update parentId and the spinner text. Any click,
                // matching or not, closes the dialog.
                listView.setOnItemClick { _, _, item ->
                    (item as? DataResultDynamic.DataItemDynamic)?.let {
                        parentId = (it.id)
                        this@spinner.text = (it.getString("", "name"))
                    }
                    hide()
                }
            }.show()
        }
    }

    private val editorName = UIEditor(context).apply {
        setupTheme(UIEditor.Theme.GRAYFORM)
        setPadding(d8,d14,d8,d14)
    }

    private val editorSort = UIEditor(context).apply {
        // editorName is laid out to the left of this id
        id = 2
        gravity = Gravity.CENTER
        inputType = InputType.TYPE_CLASS_NUMBER
        // The four-digit limit and number-only input keep the text small enough that the toInt()
        // call on save cannot overflow: at most "9999".
        filters = arrayOf(InputFilter.LengthFilter(4))
        setupTheme(UIEditor.Theme.GRAYFORM)
        setPadding(d8,d14,d8,d14)
    }

    init {
        setBackgroundColor(Color.WHITE)

        // In edit mode there are two lookups in the same tree: first the folder by its id, then
        // the item whose id equals the folder's "parent" (0 if absent). For example, folder 7 with
        // parent 3 shows item 3's name and sets parentId to 3. If nothing matches, the spinner and
        // parentId are left unset.
        if (folderId != null) {
            setRequest(api.marketApi.marketShowcaseCategoriesTree,
                Args(storeId)) { data ->
                // the vararg overload returns the matching item itself
                val folderData = data.searchItem(*arrayOf<Any>("items",
                    DataResultDynamic.ItemFilter { item, _ ->
                        item.getInteger(null, "id") == folderId
                    }))

                folderData?.apply {
                    val categoryData = data.searchItem("items",
                        DataResultDynamic.ItemFilter { item, _ ->
                            item.getInteger(null, "id") == getInteger(0, "parent")
                        })

                    categoryData?.apply {
                        spinnerCategory.text = getString("", "name")
                        parentId = getInteger(null, "id")
                    }
                    // The image is set only when the folder has an "image" value, so a folder
                    // without one keeps the selector empty.
                    getString(null, "image")?.apply {
                        imageSelector.setImage(this)
                    }
                    editorName.setText(getString("", "name"))
                    // A folder with no "sort" value shows "0".
                    editorSort.setText(getString("0", "sort"))
                }
            }.setEveryAttachFirst(false)
        } else {
            setRequest(api.marketApi.marketShowcaseCategoriesTree,
                Args(storeId)) { data ->
                val id: Int? = createParams?.get("toFolder") as? Int
                val categoryData = data.searchItem("items",
                    DataResultDynamic.ItemFilter { item, _ ->
                        id == null || item.getInteger(null, "id") == id
                    })
                categoryData?.apply {
                    spinnerCategory.text = getString("", "name")
                    parentId = getInteger(null, "id")
                }

            }
            // Sort is prefilled at once, not after the request. createParams sort 5 shows "5", and
            // a missing sort shows "0".
            editorSort.setText(createParams?.get("sort")?.toString() ?: "0")
        }

        val section = TextView(context).apply {
            text = getStr("lessons_section")
            PaintsSessia.SetAccent(this, 18)
        }

        val nameTxt = TextView(context).apply {
            gravity = Gravity.LEFT
            text = getStr("screen_pm_name_title")
            PaintsSessia.SetAccent(this, 18)
        }

        val sortTxt = TextView(context).apply {
            gravity = Gravity.RIGHT
            text = getStr("pm_sorting_title")
            PaintsSessia.SetAccent(this, 18)
        }

        val nameSortLabel = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            addView(nameTxt, LPL.createMW().weight(1f).get())
            addView(sortTxt, LPL.createMW().weight(1f).get())
        }

        // editorSort is added first at a fixed width, pinned right and centered vertically.
        // editorName then takes the remaining width to its left, with a d16 gap.
        val nameSort = RelativeLayout(context).apply {
            addView(editorSort,LPR.create(d50, AppConst.HeightSpinner)
                .right().centerV().get())
            addView(editorName,
                LPR.createMW().leftOf(editorSort.id).marginRight(d16).get())
        }

        getUILinear(this).apply {
            addView(section, LPL.createMW().margins(d16, d16, 0,0).get())
            addView(spinnerCategory, LPL.createMW().margins(d16, d4, d16,0).get())
            addView(nameSortLabel, LPL.createMW()
                .margins(d16, d16,d16,0).get())
            addView(nameSort, LPL.createMW().margins(d16, d4,d16,0).get())
            addView(imageSelector, LPL.create(d200, LPL.WRAP).margins(d11, d16, 0, d11 ).get())
        }

        getUIButton().apply {
            text = getStr("save")
            click(this) {
                // A null folderId selects the create request, and any value selects edit.
                val requester = if (folderId == null) api.marketApi.createCategory
                else api.marketApi.editCategory

                // An empty or non-numeric field becomes null instead of throwing. For example, ""
                // gives null and "12" gives 12.
                val sort = try {
                    editorSort.text.toString().toInt()
                } catch (e : Throwable) {
                    null
                }

                // The arguments are positional and their order must match the request: storeId,
                // folderId (null when creating), the trimmed name, the "folder" type, parentId,
                // null, sort and imageBase64. Only after the request succeeds does the screen post
                // requestBack.
                showProgress(
                    requester,
                    Args(storeId, folderId, editorName.text.toString().trim(),
                        "folder", parentId , null,
                        sort, imageBase64),
                    {
                        EventsUtils.Event(Events.requestBack)
                    }
                )
            }
        }

        // The second button exists only when editing. The delete runs only after the user confirms
        // the dialog, and then goes back as save does.
        folderId?.apply { getSecondUIButton().apply {
            text = getStr("dialog_bt_delete")
            setupWhiteButton()
            click(this) {
                DialogMessage.showDeleteDialog(context) {
                    showProgress(api.marketApi.deleteCategory,
                        Args(folderId),{ EventsUtils.Event(Events.requestBack)})
                }
            }
        }}

    }

    override fun getTitle() : CharSequence?
        {
            // The title switches between create and edit by whether folderId is null.
            return getStr(if (folderId == null) "screen_pm_folder_create_title"
                else "screen_pm_folder_edit_title")
        }

    override fun getInAppUrl(): String {
        // The folderId is interpolated as it stands, so a new folder in store 5 yields
        // "/marketpersonal/5/folder/null".
        return "/marketpersonal/$storeId/folder/$folderId"
    }

}
