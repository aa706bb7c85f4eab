package com.session.core.utils.scrollheader

import android.graphics.Color
import android.text.TextPaint
import com.garraria.Dimens
import com.garraria.Paints

/**
 * Параметры стиля табов.
 * [height] - высота панэли
 * [panelPadding] -- если слишком мало табов чтобы заполнить панель они какбы разтягиваются
 * [minWidth] - мин ширина таба
 * [namePaint] - шрифт
 * [selectionColor] - цвет таба (выбранный)
 * [prefixColor] - цвет префикса
 * [tabPadding] Горизонтальный паддинг
 * [iconSize] Размер иконки
 * [iconAfterMargin] Расстояние от иконки до текста
 * [counterBeforeMargin] Расстояние от заголовка до счётчика
 */
class DynamicHeaderManagerTabsStyle(val height: Int = DynamicHeaderManagerTabsStyle.defaultTabsHeight,
                                    val panelPadding: Int = Dimens.d10,

                                    val minWidth: Int = Dimens.d90,
                                    val namePaint: TextPaint = Paints.GetPaint("OpenSans-SemiBold.ttf", 14, Color.WHITE),
                                    val nameSelectedColor: Int? = null,
                                    val prefixColor: Int = 0xccFFFFFF.toInt(),

                                    val selectionColor: Int = Color.WHITE,
                                    val tabPadding: Int = Dimens.d8,

                                    val iconSize : Int = Dimens.d20,
                                    val iconAfterMargin : Int = Dimens.d8,
                                    val counterBeforeMargin : Int = Dimens.d5)
{
    companion object
    {
        // Kept in the companion object so it can serve as the default value of height.
        val defaultTabsHeight = Dimens.d32

        @JvmName("defaultTabsHeightFun")
        fun getDefaultTabsHeight(): Int = defaultTabsHeight
    }
}
