package com.session.core.data

import android.content.Context
import android.view.Gravity
import com.session.core.extensions.getStr
import com.session.core.utils.PaintsSessia
import com.garraria.Dimens
import com.garraria.FormHashCalculator
import com.garraria.updater.BaseViewItem
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

/**
 * The row of a list that has no data: its text, and an optional button (textButton) that runs
 * callback. Screens with a dynamic header show it in their bottom space instead.
 *
 * @param withImage whether the empty picture is drawn above the text
 * @param topOffset space above the row
 */
class DataItemNoDataFix @JvmOverloads constructor(
    text: CharSequence? = null,
    val withImage: Boolean = true,
    val topOffset: Int = 0,
) : IListRequest.ListItem {
    val text: CharSequence = text ?: getStr("no_data")
    var textButton: String? = null
    var callback: ((context: Context) -> Unit)? = null

    override fun getId(): Int = FormHashCalculator.Get("DataItemNoDataFix")

    override fun getModifyId(): Int = FormHashCalculator.Get(text.toString(), withImage, topOffset, textButton)

    companion object {
        init {
            ListVisualizer.Register(DataItemNoDataFix::class.java) { context ->
                object : BaseViewItem<DataItemNoDataFix>(context) {
                    init {
                        textViewDemo.gravity = Gravity.CENTER
                        PaintsSessia.SetGray(textViewDemo, 16)
                    }

                    override fun setData(data: DataItemNoDataFix) {
                        setPadding(Dimens.d16, data.topOffset + Dimens.d32, Dimens.d16, Dimens.d32)
                        textViewDemo.text = data.text
                    }
                }
            }
        }
    }
}
