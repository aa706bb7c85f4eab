/*
 * Screen for adding, editing or deleting one photo in a store's gallery. The constructor builds a
 * name editor and an image selector, then fills them from a given item, from the store's gallery
 * fetched and filtered by id, or, for a new photo, only sets the sort position. The fields sort
 * and imageKey are shared by the loading path, the selector callback and the save button. Saving
 * sends name, sort and image key to AddPhoto or EditPhoto depending on whether an id exists, and
 * every successful request sends the back event.
 */
package com.session.market_gallery.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.Events
import com.session.core.components.setRequest
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.json
import com.session.core.sendEvent
import com.session.core.ui.UIEditor
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getSecondUIButton
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUILinear
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.PaintsSessia
import com.session.core.utils.imageselector.UISingleImageSelector
import com.session.market_gallery.api.MarketGalleryApi
import com.garraria.Dimens
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.DataResultDynamic.DataItemDynamic

@SuppressLint("ResourceType")
class UIScreenMarketGalleryEditPhoto(
    context: Context,
    private val storeId: Int,
    photoId: Int? = null,
    dataItem: DataItemDynamic? = null
) : BaseScreen(context) {

    /**
     * The explicit photoId wins, else the "id" of dataItem is used; null means add mode, which
     * picks the save request, URL and title, and hides the delete button.
     */
    private val _photoId = photoId ?: dataItem?.getInteger(null, "id")
    /**
     * Sent as "orderNum"; starts at 0 and is replaced by a loaded "order_num" or, for a new photo,
     * by the cached item count, so 3 cached items give 3 and no cache gives 0.
     */
    private var sort: Int = 0
    /**
     * Written only by the selector's change callback and sent as "photo", so it stays null until
     * that callback fires.
     */
    private var imageKey: String? = null
    private val imageSelector: UISingleImageSelector
    private val editorName: UIEditor

    init {
        imageSelector = UISingleImageSelector(context).apply {
            setSize(800)
            setMultipart(true)
            getTitleText().text = getStr("post_attach_image")
            PaintsSessia.SetAccent(getTitleText(), 18)
            setOnChange {
                imageKey = it
            }
        }
        editorName = UIEditor(context).apply {
            setupTheme(UIEditor.Theme.GRAYFORM)
            setPadding(Dimens.d8, Dimens.d14, Dimens.d8, Dimens.d14)
            setNextAction()
        }

        setBackgroundColor(Color.WHITE)

        // A passed item is used directly, even when photoId is also given; only when it is missing
        // is the gallery requested.
        if (dataItem != null) {
            setData(dataItem)
        } else if (photoId != null) {
            // The gallery list is searched for an item whose "id" equals photoId; if none matches,
            // a warning is shown and closing it navigates back.
            setRequest(MarketGalleryApi.GetGallery, Args(storeId)) {
                val item = it.searchItem("items", DataResultDynamic.ItemFilter { item, _ ->
                    item.getInteger(null, "id") == photoId
                })
                if (item != null) setData(item)
                else {
                    DialogMessage.show(context, getStr("warning"), getStr("no_data")).setCloseCallback {
                        searchNavShell()?.requestBack(false)
                    }
                }
            }
        } else {
            // a new photo is ordered after the existing ones
            sort = MarketGalleryApi.GetGallery.getCacheData(storeId)?.getLength(null, "items") ?: 0
        }

        val labelTextView = TextView(context).apply {
            gravity = Gravity.LEFT
            text = getStr("screen_pm_name_title")
            PaintsSessia.SetAccent(this, 18)
        }
        val linearInputLabel = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            addView(labelTextView, LPL.createMW().weight(1f).get())
        }
        val editTextTitleContainer = RelativeLayout(context)
        editTextTitleContainer.addView(editorName, LPR.createMW().get())
        // Label, editor and image selector are stacked top to bottom in the screen's shared linear
        // container.
        getUILinear().apply {
            addView(linearInputLabel, LPL.createMW().margins(Dimens.d16, Dimens.d16, Dimens.d16, 0).get())
            addView(editTextTitleContainer, LPL.createMW().margins(Dimens.d16, Dimens.d4, Dimens.d16, 0).get())
            addView(imageSelector, LPL.create(Dimens.d200, LPL.WRAP.toInt()).margins(Dimens.d11, Dimens.d16, 0, Dimens.d11).get())
        }

        getUIButton().apply {
            setText(getStr("save"))
            click {
                // The name is trimmed before sending, so "  Front  " becomes "Front".
                val obj = json()
                    .set("name", editorName.text.toString().trim())
                    .set("orderNum", sort)
                    .set("photo", imageKey)
                // In add mode _photoId is null and still passed as the second argument; the
                // callback runs after the request finishes and leaves the screen.
                showProgress(if (_photoId == null) MarketGalleryApi.AddPhoto else MarketGalleryApi.EditPhoto, Args(storeId, _photoId, obj)) {
                    Events.requestBack.sendEvent()
                }
            }
        }

        // Delete exists only in edit mode, and the request is sent only after the user confirms
        // the delete dialog.
        if (_photoId != null) {
            getSecondUIButton().apply {
                setText(getStr("dialog_bt_delete"))
                setupWhiteButton()
                click {
                    DialogMessage.showDeleteDialog(context) {
                        showProgress(MarketGalleryApi.DeletePhoto, Args(storeId, _photoId)) {
                            Events.requestBack.sendEvent()
                        }
                    }
                }
            }
        }
    }

    /**
     * Each field changes only when the item has it, so a missing "order_num" keeps the current
     * sort.
     */
    private fun setData(it: DataItemDynamic) {
        it.getString(null, "name")?.let(editorName::setText)
        sort = it.getInteger(null, "order_num") ?: sort
        it.getString(null, "photo")?.let(imageSelector::setImage)
    }

    /**
     * The URL and title both follow the same add-or-edit test on _photoId.
     */
    override fun getInAppUrl(): String = if (_photoId == null) "/shop/gallery/$storeId/photo/add" else "/shop/gallery/$storeId/photo/edit/$_photoId"

    override fun getTitle(): CharSequence = getStr(if (_photoId == null) "business_loyal_wizard_add_photo" else "edit_photo")
}
