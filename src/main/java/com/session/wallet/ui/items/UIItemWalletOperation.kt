/*
 * Renders one wallet transaction row with a circular avatar, a left text block and a right value
 * block. The left block holds a title and an optional subtitle of user name and status. The right
 * block holds an optional order/level line and the amount. textViewDemo and textViewValueDemo are
 * inherited from BaseViewItem, and init sizes them from the screen width. setData derives all text
 * and colours from type_id, status_id, level and the amount fields. The companion helpers build
 * the title and the order/level text from type_id and level. A tap opens the details URL for the
 * row's object_id.
 */
package com.session.wallet.ui.items

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import com.session.core.Urls
import com.session.core.drawable.DrawableLine
import com.session.core.extensions.DataPriceStyle
import com.session.core.extensions.appendPriceText
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.setBackgroundSafe
import com.session.core.ui.UICircleImage
import com.session.core.utils.BitmapHelper
import com.garraria.AppResources
import com.garraria.CharsStyler
import com.garraria.Dimens.d10
import com.garraria.Dimens.d16
import com.garraria.Dimens.d32
import com.garraria.Dimens.d40
import com.garraria.Dimens.d48
import com.garraria.Dimens.d5
import com.garraria.Dimens.d6
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic

class UIItemWalletOperation(context: Context) : BaseViewItem<DataItemDynamic>(context) {

    @SuppressLint("ResourceType")
    private val image = UICircleImage(context).apply {
        id = 482
    }

    init {
        minimumHeight = d32 + d40
        addView(image, LPR.create(d40,d40).marginLeft(d16).centerV().get())
        // df is half of what remains of the screen width after d48 and d40; for example, with
        // getW() = 1080, d48 = 144 and d40 = 120, df = (1080 - 264) / 2 = 408.
        val df = ((AppResources.getW()-d48-d40)/2).toInt()
        textViewDemo.minimumWidth = df+d5
        textViewDemo.setPadding(0,d5,0,d5)

        // The value text may be at most d10 narrower than the title's minimum width, so the two
        // blocks are sized together.
        textViewValueDemo.maxWidth = textViewDemo.minimumWidth - d10
        textViewValueDemo.setPadding(0,d6,0,d5)


        setBackgroundSafe(DrawableLine())
        click {
            // getData() is read at tap time, so the URL uses whatever data was bound last; a row
            // without object_id ignores taps.
            getData().getInteger(null,"object_id")?.let {
                Urls.runAnyUrl(context, "/business/transaction/details/" + it)
            }
        }

    }

    override fun setData(data: DataItemDynamic) {
        val type_id = data.getInteger(0,"type_id")
        val photo = data.getString(null,"user_photo_url")
        val fio = getFio(data)
        BitmapHelper.Load(image, fio, null, photo)
        val title = getTitleText(data)
        val status_id = data.getInteger(null,"status_id")
        // A missing status_id counts as success; any other value than 1 greys out the status and
        // the amount.
        val isSuccess = status_id == null || status_id == 1
        val status = data.getString(null,"status")
        val statusColor = if (!isSuccess) 0xFF999999.toInt() else 0xFF9266E4.toInt()
        textViewDemo.text =
            CharsStyler.create().apply {
                append(title,16, Color.BLACK)
                // The subtitle yields "fio, status", "fio" alone or "status" alone, and is skipped
                // when both are absent.
                if (fio.isNotEmpty()||status!=null){
                    appendWithSize("\n",18)
                    if (fio.isNotEmpty()){
                        append(fio,14, 0xFF999999.toInt())
                        if (status!=null){
                            append(", ",14, 0xFF999999.toInt())
                            append(status,14,statusColor)
                        }
                    }else if (status!=null){
                        append(status,14,statusColor)
                    }
                    appendWithSize(" ",20)
                }
            }.get()

        // Type 0 shows storespendskicksamount, and every other type shows amount; a missing field
        // gives 0.0.
        val amount = if (type_id==0) data.getDouble(0.0,"storespendskicksamount") else data.getDouble(0.0,"amount")
        textViewValueDemo.gravity = Gravity.RIGHT
        textViewValueDemo.text =
            CharsStyler.create().apply {
                getOrderAndLevelText(data)?.let {
                    append(it,14, 0xFF999999.toInt())
                    appendWithSize("\n ",18)
                }
                // The colour is grey when not successful, green for a positive amount, and black
                // otherwise; for example, a successful -50 is drawn in black.
                appendPriceText(amount,data.getString(null,"currency_object","show_code"),18,if (!isSuccess) 0xFF999999.toInt() else if (amount>0) 0xFF62B157.toInt() else Color.BLACK,
                    DataPriceStyle(dont_use_short = true, subTextSize = 14))
            }.get()

    }
    companion object {

        fun getFio(data: DataItemDynamic): String {
            return data.getString("","user_fio")
        }
        /**
         * Returns null for any type_id other than 0 or 1. Type 1 gives just the order line, with
         * "%s" replaced by order_id. Type 0 adds a level line when level is non-zero; for example,
         * level 2 gives "order text\nlevel text with 2".
         */
        fun getOrderAndLevelText(data: DataItemDynamic): String? {
            var secondValue: String? = null
            val type_id=data.getInteger(0,"type_id")
            val level=data.getInteger(0,"level")

            when(type_id){
                1->{
                    secondValue = getStr("business_kicks_history_order")
                        .replace("%s", data.getString("","order_id"), false)
                }
                0->{
                    secondValue = getStr("business_kicks_history_order")
                        .replace("%s", data.getString("","order_id"), false)
                    if (level!=0){
                        secondValue+="\n"+getStr("business_kicks_history_level")
                            .replace("%s", level.toString(), false)
                    }
                }
            }

            return secondValue
        }

        /**
         * Starts from type_name. Type 1 with level 0 uses the "cachback" string, and with level 3
         * it gives "kickback text. level text with 3". Types 4 and 5 append a space and
         * another_store_name, even when that name is empty.
         */
        fun getTitleText(data: DataItemDynamic): String {
            val type_id=data.getInteger(0,"type_id")
            val level=data.getInteger(0,"level")
            var title = data.getString("", "type_name")
            val another = data.getString("", "another_store_name")
            when(type_id){
                1->{
                    if (level==0){
                        title=getStr("cachback")
                    }else{
                        title="${getStr("kickback")}. ${getStr("business_kicks_history_level")
                            .replace("%s", level.toString(), false)}"
                    }

                }
                5,4->{
                    title += " " + another
                }
            }
            return title
        }


    }


}
