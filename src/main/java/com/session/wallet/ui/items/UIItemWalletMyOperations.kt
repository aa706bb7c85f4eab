/*
 * Builds a list row with a heading, a calendar icon at the right and a row of two date fields,
 * "from" and "to", shown beneath the heading. setData reads dateFrom, dateTo and withDates from
 * the bound DataItemDynamic. It writes each date after a grey hint, shows a date's clear icon only
 * when that date is non-empty, and hides the whole date row unless withDates is true. No tap
 * changes state here. Each tap calls performAction with a named action string, and whatever
 * receives that action does the handling.
 */
package com.session.wallet.ui.items

import android.annotation.SuppressLint
import android.content.Context
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.R
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.session.core.extensions.performAction
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.visible
import com.session.core.ui.ResourceImageLayout
import com.session.core.utils.PaintsSessia
import com.garraria.CharsStyler
import com.garraria.Dimens.d10
import com.garraria.Dimens.d11
import com.garraria.Dimens.d16
import com.garraria.Dimens.d3
import com.garraria.Dimens.d30
import com.garraria.Dimens.d4
import com.garraria.Dimens.d40
import com.garraria.Dimens.d5
import com.garraria.Dimens.d8
import com.garraria.Dimens.f5
import com.garraria.DrawableUtils
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.ui.ImageLayout
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic

class UIItemWalletMyOperations(context: Context) : BaseViewItem<DataItemDynamic>(context) {

    @SuppressLint("ResourceType")
    private val textButton = TextView(context).apply {
        // The fixed id lets the date row be placed with below(textButton.id) in init; SuppressLint
        // covers the hard-coded id.
        id = 1
        text = getStr("business_kicks_my_operations")
        PaintsSessia.SetBlack(this, 16)
        setPadding(d10,d5,d10,d5)
    }

    private val imageCalendar = ResourceImageLayout(context).apply {
        setResource("ic_kicks_calendar_svg",false)
        setPadding(d5,d5,d5,d5)
        click {
            // The qualified receiver makes the action come from the row item rather than from the
            // icon view.
            this@UIItemWalletMyOperations.performAction("ActionKicksWithDates")
        }
    }


    private val spinnerDateTo = TextView(context).apply {
        PaintsSessia.SetBlack(this,16)
        isSingleLine = true
        setPadding(d10,d10,d10,d10)
        setBackgroundSafe(DrawableUtils.Round(0xFFF6F6F6.toInt(), f5))
    }

    private val imageDateTo = ImageLayout(context).apply {
        Set(R.drawable.close_dialog,false)
        setPadding(d3,d5,d3,d5)
        click {
            this@UIItemWalletMyOperations.performAction("ActionKicksClearTo")
        }
    }
    /**
     * A tap on the frame raises ActionKicksCalendarTo, while the close icon inside it has its own
     * listener that raises ActionKicksClearTo instead.
     */
    private val frameTo = RelativeLayout(context).apply {
        addView(spinnerDateTo, LPR.createMW().get())
        // The text field fills the frame's width, so this right-aligned, vertically centred icon
        // sits over the field's right end.
        addView(imageDateTo, LPR.create(d30, d40).centerV().right().get())
        click {
            this@UIItemWalletMyOperations.performAction("ActionKicksCalendarTo")
        }
    }

    private val imageDateFrom = ImageLayout(context).apply {
        Set(R.drawable.close_dialog,false)
        setPadding(d3,d5,d3,d5)
        click {
            this@UIItemWalletMyOperations.performAction("ActionKicksClearFrom")
        }
    }

    private val spinnerDateFrom = TextView(context).apply {
        PaintsSessia.SetBlack(this,16)
        isSingleLine = true
        setPadding(d10,d10,d10,d10)
        setBackgroundSafe(DrawableUtils.Round(0xFFF6F6F6.toInt(), f5))
    }
    private val frameFrom = RelativeLayout(context).apply {
        addView(spinnerDateFrom, LPR.createMW().get())
        addView(imageDateFrom, LPR.create(d30, d40).centerV().right().get())
        click {
            this@UIItemWalletMyOperations.performAction("ActionKicksCalendarFrom")
        }
    }

    private val linear = LinearLayout(context).apply {
        // Both halves have weight 1f and so share the width equally; outer margins are d16 and
        // inner ones d4, leaving d4 + d4 between the fields.
        addView(frameFrom, LPL.createMW().weight(1f).margins(d16, 0, d4,d8).get())
        addView(frameTo, LPL.createMW().weight(1f).margins(d4, 0, d16,d8).get())
    }

    init {
        addView(textButton, LPR.createWrap().margin(d5).get())
        addView(imageCalendar, LPR.create(d40, d40).right().margins(0, 0, d11).get())
        // The date row needs textButton's id set before this rule is built.
        addView(linear, LPR.createMW().below(textButton.id).get())
    }

    override fun setData(data: DataItemDynamic) {
        // A missing date becomes "", which later hides that date's clear icon.
        val to = data.getString("", "dateTo")
        val from = data.getString("", "dateFrom")
        // -6710887 equals 0xFF999999, the same grey used for secondary text; with an empty date,
        // only the hint and its trailing space appear.
        spinnerDateFrom.text = CharsStyler.create()
            .append(getStr("ui_posts_spinner_date_from_hint") + " ", -6710887)
            .append(data.getString("","dateFrom"))
            .get()
        spinnerDateTo.text = CharsStyler.create()
            .append(getStr("ui_posts_spinner_date_to_hint") + " ", -6710887)
            .append(data.getString("","dateTo"))
            .get()
        if (from.isNotEmpty()) imageDateFrom.visible() else imageDateFrom.gone()
        if (to.isNotEmpty()) imageDateTo.visible() else imageDateTo.gone()
        // withDates defaults to false, so the date row stays hidden unless the data turns it on.
        if (data.getBoolean(false,"withDates")) linear.visible() else linear.gone()
    }


}
