/*
 * Builds a scrollable loyalty form screen. It has a header frame with a circular profile photo,
 * then a rounded white card holding the customer name, an amount editor, a shop spinner, cashback
 * and kickback rows, a status line, a progress view and buttons to attach pictures. Every view is
 * a protected field, and the init block assembles them once, so subclasses only fill and update
 * them after construction. A non-null qr switches receipt mode: the amount editor is disabled and
 * cursorless, its frame gets no background, and the add-check button is never added. Subclasses
 * pick pictures through pickPhoto and show them through addPhotoView.
 */
package com.session.loyalty_form

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import com.session.core.AppConst
import com.session.core.extensions.children
import com.session.core.extensions.click
import com.session.core.extensions.elevationSafe
import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.session.core.extensions.removeFromParent
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.visible
import com.session.core.ui.UICircleImage
import com.session.core.ui.UIEditor
import com.session.core.ui.UISpinner
import com.session.core.ui.shell.IKeyboardCloserExcludeViewRelativeLayout
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIScroll
import com.session.core.utils.BitmapHelper
import com.session.core.utils.LinearLayoutUtils
import com.session.core.utils.PaintsSessia
import com.garraria.CharsStyler
import com.garraria.Dimens
import com.garraria.DrawableUtils
import com.garraria.Paints
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.ui.Backgrounds as ProgressColorizer
import com.garraria.updater.DataResultDynamic

/**
 * The suppressed lint check concerns resource-typed arguments; the views below receive plain
 * integer ids such as 1 and 2.
 */
@SuppressLint("ResourceType")
abstract class BaseUIScreenLoyaltyForm(
    context: Context,
    data: DataResultDynamic,
    val qr: String?,
    forReceipt: Boolean = false,
) : BaseScreen(context) {

    /**
     * Receipt mode depends only on qr being non-null. Field initialisers below read this value,
     * and Kotlin initialises properties in declaration order, so it must stay declared above them.
     */
    protected val isForReceipt: Boolean = qr != null

    /**
     * The fixed id is needed because the currency label is placed with rightOf(editor) inside a
     * RelativeLayout, and that rule resolves siblings by id.
     */
    protected val editor: UIEditor = UIEditor(context).apply {
        id = 1
        // Digits plus a decimal separator; without the signed flag the keyboard offers no minus
        // sign.
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL

        Paints.SetText(this, "OpenSans-Regular.ttf", 26, Color.BLACK)
        minWidth = Dimens.d20
        // Disabled in receipt mode, so the amount can then only be changed from code; the cursor
        // is hidden below for the same mode.
        isEnabled = !isForReceipt

        setSingleLine()
        setDisabledLine()
        // Replaces the right-aligned gravity set a few lines above, so the digits end up centred.
        gravity = Gravity.CENTER
        setPadding(Dimens.d2, 0, Dimens.d2, 0)
        this.setBackgroundSafe(null)

        if (isForReceipt) {
            isCursorVisible =
                false
        } else {
            UIEditor.setCursorColor(this, UIEditor.EditTextCursor.Black)
        }

        // Starts at "0" with the caret after it. The index 1 in setSelection matches the
        // one-character initial text, so changing that text means changing the index too.
        setText("0")
        setSelection(1)

        setNextAction()

    }
    protected val spinnerMarket: UISpinner = UISpinner(context).apply {
        setupTheme(UIEditor.Theme.GRAYFORM)
        setHintText(getStr("business_menu_shop_icon_title"))
    }
    /**
     * Status line, hidden in init until a subclass shows it.
     */
    protected val textStatus: TextView = TextView(context).apply {
        gravity = Gravity.CENTER
        PaintsSessia.SetText(this, 16, 0xFFD55745.toInt())
    }
    /**
     * Outside receipt mode the amount row sits in a rounded filled box; in receipt mode it sits
     * directly on the card.
     */
    protected val frameEditor: RelativeLayout = RelativeLayout(context).apply {
        
        if (!isForReceipt)
            setBackgroundSafe(
                DrawableUtils.Round(0xFFF6F6F6.toInt(), Dimens.f5)
            )
    }
    /**
     * Id 2 lets the editor be anchored with rightOf(textEditorLeft), which chains this label, the
     * editor and the currency label left to right.
     */
    protected val textEditorLeft: TextView = TextView(context).apply {
        id = 2
        setPadding(0, 0, 0, 0)
        setSingleLine()
        Paints.SetText(
            this,
            "OpenSans-Regular.ttf",
            24,
            0xFF999999.toInt()
        )
    }
    protected val textEditorCurrency: TextView = TextView(context).apply {
        setPadding(0, 0, 0, 0)
        setSingleLine()
        Paints.SetText(this, "OpenSans-Regular.ttf", 24, 0xFF999999.toInt())
    }

    /**
     * Hidden at start and tinted with the button colour; init adds it centred under the status
     * line.
     */
    protected val progress = View(context).apply {
        gone()
        ProgressColorizer.Set(this, AppConst.ColorButton)
    }

    /**
     * Cashback and kickback rows share one layout. In each, a label is placed with a right margin
     * so it stays clear of the percent text, which is right- and bottom-aligned in the same
     * RelativeLayout.
     */
    protected val frameCachback = RelativeLayout(context)
    protected val textCachback = TextView(context).apply {
        PaintsSessia.SetBlack(this, 18)
        gravity = Gravity.BOTTOM
    }
    protected val textCachbackPercent: TextView = TextView(context).apply {
        Paints.SetText(this, "OpenSans-SemiBold.ttf", 18, 0xFF9266E4.toInt())
        gravity = Gravity.RIGHT or Gravity.BOTTOM
    }
    protected val frameKickback = RelativeLayout(context)
    protected val textKickback = TextView(context).apply {
        PaintsSessia.SetBlack(this, 18)
        gravity = Gravity.BOTTOM
    }
    protected val textKickbackPercent: TextView = TextView(context).apply {
        Paints.SetText(this, "OpenSans-SemiBold.ttf", 18, 0xFF9266E4.toInt())
        gravity = Gravity.RIGHT or Gravity.BOTTOM
    }

    protected val scrollView: ScrollView = getUIScroll()
    /**
     * Holds both the card (linearLayout) and the header frame (frameImage); the card's top margin
     * makes it overlap the bottom of the header.
     */
    protected val frameContent = RelativeLayout(context)
    protected val linearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        LinearLayoutUtils.setAnimations(this)
    }

    protected val frameImage = RelativeLayout(context)
    protected val imageProfile = UICircleImage(context)
    /**
     * Backdrop of the full profile-image size drawn behind imageProfile, which is smaller by dais,
     * so a margin of the backdrop shows around the photo.
     */
    protected val shapeImageProfile = View(context).apply {
        setBackgroundSafe(ShapeDrawable(DrawableUtils.ColorShape(0x33FFFFFF)))
    }
    /**
     * The tag strings "check" and "photo" are passed on to pickPhoto and to each
     * UIPanelPickedImage.
     */
    protected val textAddCheck: TextView = createAddPhotoTextView(
        getStr("business_loyal_wizard_add_check"),
        "check"
    )
    protected val textAddPhoto: TextView = createAddPhotoTextView(
        getStr("business_loyal_wizard_add_photo"),
        "photo"
    )

    override fun getInAppUrl(): String = "/loyalty/form"

    override fun getTopbarBackgroundOffset() = AppConst.HeightProfileImageFrame

    override fun getTitle(): CharSequence? =
        getStr("business_loyal_wizard_form_title")

    /**
     * Builds a tappable label from an icon followed by a space and the title. A tap calls
     * pickPhoto with this same label and the given type tag.
     */
    private fun createAddPhotoTextView(title: String, type: String): TextView {
        val textView = TextView(context).apply {

            PaintsSessia.SetBlack(this, 16)

            val p5 = Dimens.d5
            setPadding(0, p5, p5, p5)
            text =
                CharsStyler.create().append(
                    DrawableUtils.Icon(
                        Icons.payout_ic_photo,
                        Dimens.d20,
                        Dimens.d20,
                        p5
                    )
                ).append(" $title").get()
            click {
                // this@apply is the TextView being built, not the click receiver, so the subclass
                // gets the label that was tapped.
                pickPhoto(this@apply, type, isOneSystemToast = true)
            }
        }
        return textView
    }

    /**
     * Implemented by subclasses; type is the tag of the tapped label, "check" or "photo".
     */
    abstract fun pickPhoto(
        textView: TextView,
        type: String,
        isOneSystemToast: Boolean
    )

    /**
     * Adds a picked-image panel unless linearLayout already holds a UIPanelPickedImage with the
     * same url. A repeat call with that url does nothing, and its comment is dropped. Each new
     * panel goes directly below textAddPhoto, so the newest comes first. For example, with
     * textAddPhoto at index 12, the first panel goes in at 13, and a second one also goes in at
     * 13, which pushes the first to 14.
     */
    protected fun addPhotoView(
        url: String,
        type: String,
        comment: String? = null
    ) {
        var photoView = linearLayout.children.firstOrNull { child ->
            return@firstOrNull (child is UIPanelPickedImage) && (child.url == url)
        }

        if (photoView == null) {
            photoView = UIPanelPickedImage(context, url, type).apply {
                // Tapping the panel's remove icon detaches the panel; for a "check" panel it also
                // makes textAddCheck visible again.
                imageRemove.click {
                    this@apply.removeFromParent()
                    if (type == "check") textAddCheck.visible()
                }
            }
            linearLayout.addView(
                photoView,
                linearLayout.indexOfChild(textAddPhoto) + 1,
                LPL.createMW().marginLeft(AppConst.Padding1).marginTop(Dimens.d5).get()
            )
            // The comment is applied only to a newly created panel.
            if (comment != null) {
                photoView.comment = comment
            }
        }
    }

    /**
     * The order of the addView calls on linearLayout is the top-to-bottom order on screen.
     * addPhotoView relies on textAddPhoto already being present, because it inserts at its index
     * plus one.
     */
    init {

        scrollView.addView(
            frameContent, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )

        // Top margin is the header height minus OffsetProfileContent, so the card's top overlaps
        // the header by that offset. The bottom margin adds the elevation value as extra room
        // below the card.
        frameContent.addView(
            linearLayout,
            LPR.createMW()
                .marginLeft(AppConst.MarginProfileContent)
                .marginRight(AppConst.MarginProfileContent)
                .marginTop(AppConst.HeightProfileImageFrame - AppConst.OffsetProfileContent)
                .marginBottom(AppConst.MarginProfileContent + AppConst.ElevationProfileContent)
                .get()
        )
        frameContent.addView(
            frameImage,
            LPL.create(AppConst.HeightProfileImageFrame)
                .get()
        )

        LinearLayoutUtils.addSpace(linearLayout, Dimens.d10)

        linearLayout.elevationSafe(AppConst.ElevationProfileContent.toFloat())
        linearLayout.setBackgroundSafe(DrawableUtils.Round(Color.WHITE, Dimens.f16))

        run {
            // Centres the backdrop in the part of the header above the card. For example, with a
            // header of 200, an offset of 40 and an image of 100, the margin is (200 − 40 − 100) /
            // 2 = 30.
            val imageTopMargin = ((AppConst.HeightProfileImageFrame - AppConst.OffsetProfileContent - AppConst.SizeProfileImage) / 2)
            frameImage.addView(
                shapeImageProfile,
                LPR.create(
                    AppConst.SizeProfileImage,
                    AppConst.SizeProfileImage
                ).centerH().marginTop(imageTopMargin).get()
            )
            val dais = Dimens.d10
            // Adding dais to the numerator shifts the smaller photo down by dais / 2, so it is
            // concentric with the backdrop. With the numbers above and dais 10, the margin is 35
            // against the backdrop's 30.
            frameImage.addView(
                imageProfile,
                LPR.create(
                    AppConst.SizeProfileImage - dais,
                    AppConst.SizeProfileImage - dais
                ).centerH().marginTop((AppConst.HeightProfileImageFrame - AppConst.OffsetProfileContent - AppConst.SizeProfileImage + dais) / 2).get()
            )
            val url = data.getString(null, "photo")
            BitmapHelper.Load(
                imageProfile,
                data.getString(null, "fio"),
                null,
                url
            )
        }

        LinearLayoutUtils.addSpace(linearLayout, AppConst.HeightLinearSpace)

        val textName = TextView(context).apply {
            gravity = Gravity.CENTER
            PaintsSessia.SetBlack(this, 20)
        }
        linearLayout.addView(
            textName, LPL.createMW()
                .marginLeft(AppConst.Padding1)
                .marginRight(AppConst.Padding1)
                .get()
        )
        textName.text = data.getString("", "fio")

        val textHint = TextView(context).apply {
            gravity = Gravity.CENTER
            PaintsSessia.SetAccent(this, 16)
        }
        linearLayout.addView(
            textHint, LPL.createMW()
                .marginLeft(AppConst.Padding1)
                .marginTop(Dimens.d5)
                .marginRight(AppConst.Padding1)
                .get()
        )
        textHint.text = getStr("business_loyal_wizard_ordersum_hint")

        run {
            // The editor row is wrapped in its own RelativeLayout and centred in frameEditor; its
            // three children are chained by rightOf.
            val layout = IKeyboardCloserExcludeViewRelativeLayout(context)
            frameEditor.addView(
                layout,
                LPR.createWrap().center().get()
            )

            layout.addView(
                textEditorLeft,
                LPR.createWrap().centerV().get()
            )
            layout.addView(editor, LPR.createWrap().rightOf(textEditorLeft).centerV().get())
            layout.addView(textEditorCurrency, LPR.createWrap().rightOf(editor).centerV().get())

            linearLayout.addView(
                frameEditor,
                LPL.create(AppConst.HeightEditor)
                    .marginLeft(AppConst.Padding1)
                    .marginTop(Dimens.d5)
                    .marginRight(AppConst.Padding1)
                    .get()
            )

        }
        val margin1 = AppConst.Padding1
        val smallMargin5 = Dimens.d5
        val margin50 = Dimens.d50

        linearLayout.addView(
            spinnerMarket,
            LPL.createMW()
                .marginLeft(margin1)
                .marginTop(smallMargin5)
                .marginRight(margin1)
                .get()
        )

        linearLayout.addView(
            frameCachback, LPL.createMW()
                .marginLeft(margin1)
                .marginTop(smallMargin5)
                .marginRight(margin1)
                .get()
        )
        // The label's minHeight equals the height given to the percent text, so the two
        // bottom-aligned texts end on the same line.
        frameCachback.addView(textCachback, LPR.createMW().marginRight(margin50).get())
        textCachback.minHeight = AppConst.HeightEditor
        frameCachback.addView(
            textCachbackPercent,
            LPR.create(AppConst.HeightEditor).get()
        )

        linearLayout.addView(
            frameKickback, LPL.createMW()
                .marginLeft(margin1)
                .marginTop(smallMargin5)
                .marginRight(margin1)
                .get()
        )
        frameKickback.addView(textKickback, LPR.createMW().marginRight(margin50).get())
        textKickback.minHeight = AppConst.HeightEditor
        frameKickback.addView(
            textKickbackPercent,
            LPR.create(AppConst.HeightEditor).get()
        )

        // Hidden until a subclass has a status to show; it keeps its slot between the kickback row
        // and the progress view.
        textStatus.gone()

        linearLayout.addView(
            textStatus,
            LPL.createMW()
                .marginLeft(margin1)
                .marginTop(Dimens.d10)
                .marginRight(margin1)
                .get()
        )

        val progressSize = Dimens.d30

        linearLayout.addView(
            progress,
            LPL.create(progressSize, progressSize)
                .gravity(Gravity.CENTER)
                .marginTop(smallMargin5)
                .marginBottom(smallMargin5)
                .get()
        )

        // the check button is only offered when no receipt QR was given
        if (!isForReceipt) {
            linearLayout.addView(
                textAddCheck,
                LPL.createMW()
                    .marginLeft(margin1)
                    .marginTop(Dimens.d10)
                    .marginRight(margin1)
                    .get()
            )
        }

        linearLayout.addView(
            textAddPhoto,
            LPL.createMW()
                .marginLeft(margin1)
                .marginTop(Dimens.d10)
                .marginRight(margin1)
                .get()
        )

        LinearLayoutUtils.addSpace(linearLayout, Dimens.d16)

    }

}
