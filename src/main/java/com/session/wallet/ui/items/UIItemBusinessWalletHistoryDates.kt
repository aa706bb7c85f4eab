/*
 * Builds the wallet history filter row: a title, a calendar icon, and a line with two date fields
 * that can be shown or hidden, each field with its own clear icon. Taps change nothing locally;
 * each is forwarded upward as a named action through performAction. setData only sets texts and
 * visibility from dateFrom, dateTo and withDates, so what is shown depends only on the last data
 * bound.
 */
package com.session.wallet.ui.items

import android.annotation.SuppressLint
import android.content.Context
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.session.core.extensions.performAction
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.visible
import com.session.core.ui.ResourceImageLayout
import com.session.core.utils.PaintsSessia
import com.garraria.CharsStyler
import com.garraria.Dimens
import com.garraria.DrawableUtils
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.ui.ImageLayout
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

class UIItemBusinessWalletHistoryDates(context: Context) : BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {

    @SuppressLint("ResourceType")
    private val textButton: TextView = TextView(context).apply {
        // The id is needed because linear is placed below(textButton.id) in init, and that layout
        // rule points at this id.
        id = 1
        text = getStr("business_kicks_my_operations")
        PaintsSessia.SetBlack(this, 16)
        val p10 = Dimens.d10
        val p5 = Dimens.d5
        setPadding(p10, p5, p10, p5)
    }
    private val imageCalendar: ResourceImageLayout = ResourceImageLayout(context).apply {
        setResource("ic_kicks_calendar_svg", false)
        val d = Dimens.d5
        setPadding(d, d, d, d)
        // The icon only emits ActionKicksWithDates; the date line itself is shown or hidden solely
        // by withDates in setData.
        click {
            this@UIItemBusinessWalletHistoryDates.performAction("ActionKicksWithDates")
        }
    }
    private val spinnerDateTo: TextView = TextView(context).apply {
        PaintsSessia.SetBlack(this, 16)
        setSingleLine()
        val p10 = Dimens.d10
        setPadding(p10, p10, p10, p10)
        setBackgroundSafe(DrawableUtils.Round(0xfff6f6f6.toInt(), Dimens.f5))
    }
    private val imageDateTo: ImageLayout = ImageLayout(context).apply {
        Set(com.session.core.R.drawable.close_dialog, false)
        val dp5 = Dimens.d5
        val dp3 = Dimens.d3
        setPadding(dp3, dp5, dp3, dp5)
        click {
            this@UIItemBusinessWalletHistoryDates.performAction("ActionKicksClearTo")
        }
    }
    private val frameTo = RelativeLayout(context).apply {
        addView(spinnerDateTo, LPR.createMW().get())
        addView(imageDateTo, LPR.create(Dimens.d30, Dimens.d40).centerV().right().get())
        // Tapping anywhere on the frame asks for the calendar, while the clear icon inside has its
        // own click handler and sends ActionKicksClearTo instead.
        click {
            this@UIItemBusinessWalletHistoryDates.performAction("ActionKicksCalendarTo")
        }
    }
    private val imageDateFrom: ImageLayout = ImageLayout(context).apply {
        Set(com.session.core.R.drawable.close_dialog, false)
        val dp5 = Dimens.d5
        val dp3 = Dimens.d3
        setPadding(dp3, dp5, dp3, dp5)
        click {
            this@UIItemBusinessWalletHistoryDates.performAction("ActionKicksClearFrom")
        }
    }
    private val spinnerDateFrom: TextView = TextView(context).apply {
        PaintsSessia.SetBlack(this, 16)
        setSingleLine()
        val p10 = Dimens.d10
        setPadding(p10, p10, p10, p10)
        setBackgroundSafe(DrawableUtils.Round(0xfff6f6f6.toInt(), Dimens.f5))
    }
    private val frameFrom = RelativeLayout(context).apply {
        addView(spinnerDateFrom, LPR.createMW().get())
        addView(imageDateFrom, LPR.create(Dimens.d30, Dimens.d40).centerV().right().get())
        click {
            this@UIItemBusinessWalletHistoryDates.performAction("ActionKicksCalendarFrom")
        }
    }
    private val linear: LinearLayout = LinearLayout(context)

    init {
        addView(textButton, LPR.createWrap().margin(Dimens.d5).get())
        addView(imageCalendar, LPR.create(Dimens.d40, Dimens.d40).right().margins(0, 0, Dimens.d11).get())
        addView(linear, LPR.createMW().below(textButton.id).get())
        // Both frames take weight 1 with mirrored margins (16 and 4 on opposite sides), so the
        // from and to fields split the row width equally with a small gap between them.
        linear.addView(frameFrom, LPL.createMW().weight(1f).margins(Dimens.d16, 0, Dimens.d4, Dimens.d8).get())
        linear.addView(frameTo, LPL.createMW().weight(1f).margins(Dimens.d4, 0, Dimens.d16, Dimens.d8).get())

    }


    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        val fromDate = data.getString("", "dateFrom")
        val toDate = data.getString("", "dateTo")
        // Each field shows a grey hint followed by the date; getString defaults to an empty
        // string, so a missing date leaves only the hint and its trailing space.
        spinnerDateFrom.text = CharsStyler.create().append(getStr("ui_posts_spinner_date_from_hint") + " ", 0xff999999.toInt()).append(data.getString("", "dateFrom")).get()
        spinnerDateTo.text = CharsStyler.create().append(getStr("ui_posts_spinner_date_to_hint") + " ", 0xff999999.toInt()).append(data.getString("", "dateTo")).get()


        // The clear icons appear only when there is a date to clear, so a missing or empty
        // dateFrom or dateTo hides the matching one.
        if (fromDate.isEmpty()) {
            imageDateFrom.gone()
        } else {
            imageDateFrom.visible()
        }

        if (toDate.isEmpty()) {
            imageDateTo.gone()
        } else {
            imageDateTo.visible()
        }

        // A missing withDates key defaults to false, which hides the whole date line while the
        // title and calendar icon stay visible.
        val withDates = data.getBoolean(false, "withDates")

        if (withDates) {
            linear.visible()
        } else {
            linear.gone()
        }
    }

}
