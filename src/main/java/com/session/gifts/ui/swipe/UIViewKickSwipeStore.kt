/*
 * Draws a store row: a circular logo on the left, then up to two lines of loyalty text and the
 * store name, with an optional distance button below the text. The logo and text are painted in
 * onDraw, while the button is a child view positioned by translation in setData. setData must run
 * before any click, because both click handlers read the lateinit kickData and markerData. Tapping
 * the row opens the store card through the auth check. Tapping the button returns to the maps
 * screen and asks it for directions.
 */
package com.session.gifts.ui.swipe

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import com.session.core.UIButtonGradientSmall
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.drawable.icon
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.click
import com.session.core.extensions.displayWidth
import com.session.core.extensions.getStr
import com.session.core.extensions.invisible
import com.session.core.extensions.notEmpty
import com.session.core.extensions.setWH
import com.session.core.extensions.visible
import com.session.core.extensions.wrap
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.interfaces.mapsOpt
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.FormatHelper
import com.session.core.utils.medium
import com.garraria.CharsStyler as CharSequenceFactory
import com.garraria.Dimens
import com.garraria.DrawImage
import com.garraria.Paints
import com.garraria.trimChars
import com.garraria.image.ImageQualitySettings
import com.garraria.image.createImageUrl
import com.garraria.updater.DataResultAccessors
import com.garraria.updater.DataResultDynamic

class UIViewKickSwipeStore(context: Context) : RelativeLayout(context){

    companion object{
        private val imageSizeConst = Dimens.d66
        private val imageLeftConst = Dimens.d2

        private val textLeftConst = Dimens.d14

        private val buttonTopConst = Dimens.d5
        /**
         * The text moves up by the same gap that sits between text and button, so the
         * text-plus-button block stays near the logo's vertical center.
         */
        private val textTopOffsetConst = -buttonTopConst
    }

    /**
     * Loads the logo or a placeholder. The alpha it provides gives the image a fade in onDraw.
     */
    private val getterStore : BitmapPaintGetter = BitmapPaintGetter(this).setAnimation()
    private var slStore : StaticLayoutWrapper? = null

    private val buttonDistance : UIButtonGradientSmall = UIButtonGradientSmall(context).apply {
        setPadding(Dimens.d12,0,Dimens.d12,0)
        setStrokeWidth(Dimens.f1)
        setStrokeColor(Color.WHITE,Color.TRANSPARENT)
        click {
            searchNavShell()?.also { shell ->
                kickData.parentMap?.also {
                    // The maps screen must be a View for requestBackTo. Directions use the
                    // marker's id, or 0 when the id is absent.
                    shell.requestBackTo(it as View)
                    it.getDirectionsById(DataResultAccessors.int_(markerData, "id") ?: 0, false)
                }
            }
        }
    }

    init{
        // A ViewGroup skips onDraw by default, so without this call neither the logo nor the text
        // would be painted.
        setWillNotDraw(false)
        addView(buttonDistance)
        click {
            "/shop/card/${DataResultAccessors.int_(markerData, "store", "id")}".runUrlAndCheckAuth()
        }
    }

    internal lateinit var kickData : DataItemKicksSwipe
    internal lateinit var markerData : DataResultDynamic

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        getterStore.bitmap?.also {
            val rect = Paints.Rect
            rect.setWH(imageLeftConst, (measuredHeight - imageSizeConst) / 2, imageSizeConst, imageSizeConst)
            // The circular clip is saved and restored around the image so it does not cut off the
            // text drawn afterwards.
            canvas.save()
            canvas.clipPath(Paints.ClipCircle(rect))
            canvas.DrawImage(it, rect, true, true, getterStore.getAnimationAlpha(), true)
            canvas.restore()
        }

        // With the button shown, the text starts at the logo's top minus the gap, leaving room
        // beneath it. Without the button, the text is given the whole row height.
        if(buttonDistance.visibility==View.VISIBLE){
            slStore?.draw(canvas, imageLeftConst + imageSizeConst + textLeftConst, ( (measuredHeight- imageSizeConst)/2)+textTopOffsetConst)
        }else{
            slStore?.draw(canvas, imageLeftConst + imageSizeConst + textLeftConst, 0, measuredHeight)
        }

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's specs are ignored. The size always comes from the display width minus the
        // margin and the screen's row-height constant.
        super.onMeasure(getMeasureSpec(displayWidth- Dimens.d40), getMeasureSpec(UIScreenKickSwipe.heightStoreConst))
    }

    internal fun setData(data: DataItemKicksSwipe) {
        this.kickData = data
        this.markerData = data.data

        val storeName = DataResultAccessors.string(data.data, "store","name") ?: ""
        DataResultAccessors.string(data.data, "store","logo_image")?.also { getterStore.setUrl(it.createImageUrl(ImageQualitySettings.FOUR_TILES_1x1_PRESET)) }?:getterStore.setPlaceholder(storeName)

        val chars = CharSequenceFactory.chars().apply { medium(); size(16) }
        val cashback = DataResultAccessors.string(data.data, "store","kick_loyalty_settings")?.notEmpty()
        val kickbacks = DataResultAccessors.string(data.data, "store","kick_max_loyalty_settings")?.notEmpty()

        cashback?.also {
            chars.text("${getStr("cashback")} $it")
        }
        // The two-space separator is added only when both loyalty values are present.
        if(cashback!=null&&kickbacks!=null){
            chars.text("  ")
        }

        kickbacks?.also {
            chars.text("${getStr("kickbacks")} $it")
        }

        chars.text("\n").size(14).color(0xccffffff.toInt()).text(storeName)

        // Text is cut to 2 lines. The width left for it is the row width minus the logo, its gaps
        // and a further margin.
        slStore = trimChars(chars,2,Paints.GetPaint("OpenSans-Regular.ttf", 14, Color.WHITE),(displayWidth - Dimens.d40) - (imageLeftConst+imageSizeConst+textLeftConst)-Dimens.d16).wrap()

        // A distance exists only when location is enabled and the item has a maps screen.
        val distance = if(mapsOpt?.isLocationEnabled() == true) data.parentMap?.getDistanceTo(data.data) else null
        if(distance!=null) {
            // Distances of 1000 or more use the km unit, so 1500 becomes 1500/1000. Smaller
            // distances are in meters, such as 420.
            val dist = if (distance >= 1000) "${FormatHelper.getPrice(distance / 1000, 1)} ${getStr("unit_km")}" else "${FormatHelper.getPrice(distance, 0)} ${getStr("unit_meter")}"
            // walking minutes, about 83 m per minute
            val time = (distance / 83).toInt()
            // Walking time is truncated. 1500 m gives 18 min and shows time and distance, while
            // 3000 m gives 36 min, which is over 30, so only the distance is shown.
            buttonDistance.setText(CharSequenceFactory.chars().icon(buttonDistance,Dimens.d16,Dimens.d16,"gift_geo_marker_svg").text(if(time>30) " $dist " else " $time ${getStr("unit_min")}  •  $dist"))
            buttonDistance.translationX = (imageLeftConst + imageSizeConst + textLeftConst).toFloat()
            // The Y position is the text's top (the centered logo top minus the gap), plus the
            // laid-out text height, plus the gap, placing the button just under the text.
            buttonDistance.translationY = (UIScreenKickSwipe.heightStoreConst - imageSizeConst) / 2f + textTopOffsetConst + (slStore?.height?:0) + buttonTopConst
            visible(buttonDistance)
        }else{
            // onDraw checks this visibility to choose the text layout, so the text fills the row
            // when there is no distance.
            invisible(buttonDistance)
        }
    }
}
