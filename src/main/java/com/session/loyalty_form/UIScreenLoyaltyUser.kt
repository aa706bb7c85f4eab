/*
 * Shows a loyalty member's profile card, with an avatar over a backdrop circle, the name, a
 * read-only ID and city, and two buttons that open receipt entry by QR code or by photo. The
 * constructor builds the whole view tree first. It then gets the member data in one of two ways:
 * it uses the data passed in, or it runs a user search by member ID or phone. Both paths store the
 * result in the shared data property before calling setupUI. The buttons later pass that same data
 * on to the next screens.
 */
package com.session.loyalty_form

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.AppConst
import com.session.core.UIButtonGradient
import com.session.core.components.setRequest
import com.session.core.extensions.click
import com.session.core.extensions.elevationSafe
import com.session.core.extensions.gone
import com.session.core.extensions.getStr
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.visible
import com.session.core.interfaces.getApi
import com.session.core.toContent
import com.session.core.ui.UICircleImage
import com.session.core.ui.UIEditor
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.utils.BitmapHelper
import com.session.core.utils.LinearLayoutUtils
import com.session.core.utils.PaintsSessia
import com.garraria.Dimens
import com.garraria.DrawableUtils
import com.garraria.Paints
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic

@SuppressLint("SetTextI18n", "ViewConstructor")
class UIScreenLoyaltyUser(context: Context, private val memberIdOrPhone: String, data: DataResultDynamic? = null) :
    BaseScreen(context) {
    /**
     * A value starting with "+" is taken as a phone number and anything else as a member ID, so
     * exactly one of phone and memberId is non-null: "+123" gives phone "+123", while "123" gives
     * memberId "123".
     */
    private val phone: String? = memberIdOrPhone.takeIf { it.startsWith("+") }
    private val memberId: String? = if (phone != null) null else memberIdOrPhone
    private val buttonQRCheck = UIButtonGradient(context).apply {
        setText(getStr("business_loyal_wizard_scanqr_receipt"))
        click {
            // This reads the screen's data property through the qualified this, not the
            // constructor parameter, so the result from the search path is forwarded too.
            toContent(UIScreenLoyaltyReceiptQR(context, this@UIScreenLoyaltyUser.data))
        }
    }
    private val buttonPhoto = UIButtonGradient(context).apply {
        setText(getStr("business_loyal_wizard_photo_receipt"))
        click {
            toContent(UIScreenLoyaltyForm(context, this@UIScreenLoyaltyUser.data, null, true))
        }
    }
    private var frameContent = RelativeLayout(context)
    private val linearLayout = LinearLayout(context)
    private val shapeImageProfile = View(context).apply {
        setBackgroundSafe(ShapeDrawable(DrawableUtils.ColorShape(0x33FFFFFF)))
    }
    private val textFio = TextView(context)
    private val editorID = UIEditor(context).apply {
        setupTheme(UIEditor.Theme.GRAYFORM)
        Paints.SetText(this, "OpenSans-Regular.ttf", 18, Color.BLACK)
        setHintText("ID")
        gravity = Gravity.CENTER_HORIZONTAL
        // Both editors are disabled, so they only display values that setupUI writes.
        isEnabled = false
    }
    private val editorCity = UIEditor(context).apply {
        setupTheme(UIEditor.Theme.GRAYFORM)
        Paints.SetText(this, "OpenSans-Regular.ttf", 18, Color.BLACK)
        setHintText(getStr("city"))
        gravity = Gravity.CENTER_HORIZONTAL
        isEnabled = false
    }

    private val frameImage = RelativeLayout(context)
    private val imageProfile = UICircleImage(context)

    private lateinit var data: DataResultDynamic

    init {
        linearLayout.apply {
            orientation = LinearLayout.VERTICAL
            LinearLayoutUtils.setAnimations(this)
            // the screen itself hosts the content
            frameContent = this@UIScreenLoyaltyUser
            // The top margin is the image frame height minus OffsetProfileContent, so the card
            // rises over the lower part of the image frame. The bottom margin adds the elevation
            // amount.
            frameContent.addView(this, LPR.createMW().margin(AppConst.MarginProfileContent).marginTop(AppConst.HeightProfileImageFrame - AppConst.OffsetProfileContent).marginBottom(AppConst.MarginProfileContent + AppConst.ElevationProfileContent).get())
        }
        frameImage.apply { frameContent.addView(this, LPL.create(AppConst.HeightProfileImageFrame).get()) }
        LinearLayoutUtils.addSpace(linearLayout, Dimens.d10)
        linearLayout.elevationSafe(AppConst.ElevationProfileContent.toFloat())
        linearLayout.setBackgroundSafe(DrawableUtils.Round(Color.WHITE, Dimens.f16))
        // The circle is centred in the frame height left above the card. For a frame of 200, an
        // offset of 40 and a size of 100, the margin is 30.
        frameImage.addView(shapeImageProfile, LPR.create(AppConst.SizeProfileImage, AppConst.SizeProfileImage).centerH().marginTop((AppConst.HeightProfileImageFrame - AppConst.OffsetProfileContent - AppConst.SizeProfileImage) / 2).get())
        // The avatar is d10 smaller and sits d10/2 lower than the circle, leaving a d10/2 ring of
        // the circle visible around it. With the same numbers and d10 = 10, it is 90 wide at
        // margin 35.
        frameImage.addView(imageProfile, LPR.create(AppConst.SizeProfileImage - Dimens.d10, AppConst.SizeProfileImage - Dimens.d10).centerH().marginTop((AppConst.HeightProfileImageFrame - AppConst.OffsetProfileContent - AppConst.SizeProfileImage + Dimens.d10) / 2).get())
        LinearLayoutUtils.addSpace(linearLayout, AppConst.HeightLinearSpace)
        textFio.gravity = Gravity.CENTER
        PaintsSessia.SetBlack(textFio, 20)
        linearLayout.addView(textFio, LPL.createMW().marginLeft(AppConst.Padding1).marginRight(AppConst.Padding1).get())
        linearLayout.addView(editorID, LPL.createMW().marginLeft(AppConst.Padding1).marginTop(Dimens.d5).marginRight(AppConst.Padding1).get())
        linearLayout.addView(editorCity, LPL.createMW().marginLeft(AppConst.Padding1).marginTop(Dimens.d5).marginRight(AppConst.Padding1).get())
        linearLayout.addView(buttonQRCheck, LPL.createMW().margins(Dimens.d24, Dimens.d16, Dimens.d24).get())
        linearLayout.addView(buttonPhoto, LPL.createMW().margins(Dimens.d24, Dimens.d5, Dimens.d24).get())
        LinearLayoutUtils.addSpace(linearLayout, Dimens.d10)
        // Data passed in skips the network request entirely.
        if (data != null) {
            this.data = data
            setupUI()
        } else {
            // One of memberId and phone is null here, following the split made from
            // memberIdOrPhone.
            setRequest(this, getApi().userApi.userSearch, getApi().userApi.ArgsUserSearch(memberId, phone, null)) {
                this.data = it
                setupUI()
            }.setEveryAttachFirst(true)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setupUI() {
        BitmapHelper.Load(imageProfile, data.getString(null, "fio"), null, data.getString(null, "photo"))
        // The "" default lets trim run safely. A missing or blank name falls back to
        // memberIdOrPhone.
        textFio.text = data.getString("", "fio").trim().takeIf { it.isNotEmpty() } ?: memberIdOrPhone
        // A missing id is shown as "0".
        editorID.setText(data.getInteger(0, "id").toString())
        // The city editor is shown only when region.ru_name exists and is hidden otherwise.
        // Toggling both ways keeps repeated calls consistent with the latest data.
        data.getString(null, "region", "ru_name")?.let {
            editorCity.visible()
            editorCity.setText(it)
        } ?: run {
            editorCity.gone()
        }
    }

    override fun getInAppUrl(): String
        = "/loyalty/user/$memberIdOrPhone"
    override fun getTitle(): CharSequence?
        = getStr("business_loyal_wizard_user_title")
    /**
     * The offset equals the image frame height, matching the area the profile image occupies at
     * the top.
     */
    override fun getTopbarBackgroundOffset(): Int
        = AppConst.HeightProfileImageFrame
}
