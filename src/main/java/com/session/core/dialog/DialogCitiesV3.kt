/*
 * Full-screen picker dialog for a country or a city. The private constructor builds a
 * UIScreenCitySelectorV2 with the chosen mode and callbacks, wraps it in a UINavShell and adds the
 * shell as the dialog's only child. Callers go through the three companion factories, which differ
 * in whether country choice is enabled and which callback is non-null, and each one shows the
 * dialog at once. The companion also registers a list row view under SUBTYPE_ITEM_CITY_V3 when it
 * is first initialised, so ListVisualizer can resolve that key only after the companion has been
 * touched.
 */
package com.session.core.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import com.session.core.api.RequestCountries
import com.session.core.api.RequestProfile
import com.session.core.data.DataCountries
import com.session.core.data.DataResultCities
import com.session.core.drawable.DrawableLine
import com.session.core.extensions.Args
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.setBackgroundSafe
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.Language
import com.session.core.utils.PaintsSessia
import com.garraria.Dimens
import com.garraria.DrawableUtils
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer

/**
 * Форма выбора страны/города поверх [AbstractDialogView] в оболочке [UINavShell].
 */
@SuppressLint("ViewConstructor")
class DialogCitiesV3 private constructor(
    context: Context,
    cityId: Int?,
    countryChoice: Boolean,
    request: DataCountriesRequest,
    onCountrySelected: ((DataCountries.DataCountry) -> Unit)?,
    onCitySelected: ((DataResultCities.DataCity) -> Unit)?
) : AbstractDialogView(context) {

    /**
     * The selector receives both callbacks, and each factory passes exactly one of them non-null;
     * the trailing lambda closes the dialog.
     */
    private val screenCitySelector: UIScreenCitySelectorV2 = UIScreenCitySelectorV2(
        context,
        cityId,
        countryChoice,
        request,
        onCountrySelected,
        onCitySelected
    ) {
        hide()
    }
    /**
     * Back press in the shell dismisses the whole dialog.
     */
    private val navShell: UINavShell = UINavShell(context).apply {
        addContent(screenCitySelector)
        setBack(true)
        setOnBackPress { hide() }
    }

    override fun getDialogWidth(): Int = LPR.MATCH.toInt()

    override fun getDialogHeight(): Int = LPR.MATCH.toInt()

    /**
     * Animation is turned off, and the shell fills the dialog, which reports MATCH for both its
     * width and its height.
     */
    init {
        setHasAnimation(false)
        addView(navShell, LPR.create().get())
    }

    /**
     * Messages and bundles are ignored because the dialog keeps no state to save or restore.
     */
    override fun handle(integer: Int, o: Any?) = Unit

    override fun createBundle(bundle: Bundle?) = Unit

    override fun setBundle(bundle: Bundle?) = Unit

    companion object {
        const val LINE_COLOR = 0xFFF1F0F8.toInt()
        const val SUBTYPE_ITEM_CITY_V3 = "DialogCitiesSubtypeItemCityV3"

        init {
            // Each row gets a white background with a separator line inset by Dimens.d16, and the
            // text is vertically centred with the same side margins.
            ListVisualizer.Register(SUBTYPE_ITEM_CITY_V3) { context ->
                object : BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {
                    init {
                        Dimens.d16.also { pad ->
                            setBackgroundSafe(
                                DrawableUtils.Combine(
                                    ColorDrawable(Color.WHITE),
                                    DrawableLine(pad, pad, false, LINE_COLOR)
                                )
                            )
                            textViewDemo.layoutParams = LPR
                                .createMW()
                                .margins(pad, 0, pad)
                                .centerV()
                                .get()
                        }
                        PaintsSessia.SetBlack(textViewDemo, 15)
                    }

                    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
                        // The height is always Dimens.d50, whatever the parent asks; only the
                        // width spec is passed through.
                        super.onMeasure(widthMeasureSpec, getMeasureSpec(Dimens.d50))
                    }

                    override fun setData(data: DataResultDynamic.DataItemDynamic) {
                        // The "ru_name" lookup is passed as the first argument of the "name"
                        // lookup, the same position where the inner call passes an empty string,
                        // which fits a chain of name, then ru_name, then empty.
                        textViewDemo.text = data.getString(
                            data.getString("", "ru_name"),
                            "name"
                        )
                    }
                }
            }
        }

        /**
         * The default is RequestCountries with the current Language.code() as its argument, built
         * anew for each call that passes no request of its own.
         */
        private fun getDefaultCountriesRequest(): DataCountriesRequest =
            DataCountriesRequest(RequestCountries, Args(Language.code()))

        /**
         * When cityId is null, the cached profile's country id is passed in its place, and null is
         * passed if no profile is cached.
         */
        fun selectCity(
            context: Context,
            cityId: Int? = null,
            countriesRequest: DataCountriesRequest = getDefaultCountriesRequest(),
            onSelectedCallback: (DataResultCities.DataCity) -> Unit
        ) {
            DialogCitiesV3(
                context,
                cityId ?: RequestProfile.getCacheData()?.country?.id,
                true,
                countriesRequest,
                null,
                onSelectedCallback
            ).show()
        }

        /**
         * Same as selectCity but with country choice disabled and the given cityId used as is,
         * with no profile fallback.
         */
        fun selectCityForFixedCountry(
            context: Context,
            cityId: Int,
            countriesRequest: DataCountriesRequest = getDefaultCountriesRequest(),
            onSelectedCallback: (DataResultCities.DataCity) -> Unit
        ) {
            DialogCitiesV3(
                context,
                cityId,
                false,
                countriesRequest,
                null,
                onSelectedCallback
            ).show()
        }

        /**
         * Country mode sets the country callback, leaves the city callback null and enables
         * country choice.
         */
        fun selectCountry(
            context: Context,
            countriesRequest: DataCountriesRequest = getDefaultCountriesRequest(),
            onSelectedCallback: (DataCountries.DataCountry) -> Unit
        ) {
            DialogCitiesV3(context, null, true, countriesRequest, onSelectedCallback, null).show()
        }
    }
}
