package com.session.payout.ui.v3

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.session.core.extensions.appendPriceText
import com.session.core.extensions.click
import com.session.core.extensions.gone
import com.session.core.extensions.str
import com.session.core.extensions.visible
import com.session.core.runUrl
import com.session.core.ui.shell.nav.TopLayout
import com.session.core.ui.shell.nav.getOffset
import com.session.payout.ModuleLoader
import com.session.wallet.ui.items.DataAction
import com.session.wallet.ui.items.UIItemTwoButtonsAndMore
import com.garraria.CharsStyler
import com.garraria.Dimens
import com.garraria.DrawableUtils
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.color
import com.garraria.updater.list

/**
 * The header of the payout screen: the total of all accounts in the chosen currency, a strip of
 * cards (one per currency account of the payout options) and the open card with its actions.
 * Tapping a card opens it (the history then shows that currency only); swipes move to the
 * neighbouring card, a swipe down or back closes it. The header scrolls away with the list.
 */
@SuppressLint("ViewConstructor")
class UIPanelCards(context: Context, internal val payout: UIScreenPayoutV3) : RelativeLayout(context) {
    private val colorBase = -10404866
    private val header = RelativeLayout(context)
    private val textTotal = TextView(context)
    private val textCurrency = TextView(context)
    private val scrollCards = HorizontalScrollView(context).apply { isHorizontalScrollBarEnabled = false }
    private val linearCards = LinearLayout(context)
    private val textOpenCard = TextView(context)
    private val buttons = UIItemTwoButtonsAndMore(context)
    private val cards = ArrayList<DataItemDynamic>()

    // False while the layout's own constructor runs (it may redraw before payout is set).
    private var ready = false

    /** A card is open: one is selected and it is not being closed. */
    val isOpen: Boolean get() = payout.selectedCurrency != null && !payout.hideSelectedCurrency

    init {
        header.setBackgroundColor(colorBase)
        addView(header, LPR.create(UIScreenPayoutV3.heightHeader).marginTop(getOffset(TopLayout.Panel)).get())

        textTotal.setTextColor(Color.WHITE)
        textTotal.setPadding(Dimens.d16, Dimens.d10, Dimens.d16, 0)
        header.addView(textTotal, LPR.createWrap().get())

        textCurrency.setTextColor(Color.WHITE)
        textCurrency.textSize = 18f
        textCurrency.setPadding(Dimens.d16, Dimens.d10, Dimens.d16, Dimens.d10)
        textCurrency.click { if (!isOpen) payout.showDialogCurrency() }
        header.addView(textCurrency, LPR.createWrap().right().get())

        scrollCards.addView(linearCards)
        header.addView(scrollCards, LPR.create(UIScreenPayoutV3.heightHeaderCards).bottom().get())

        textOpenCard.setTextColor(Color.WHITE)
        textOpenCard.gravity = Gravity.CENTER
        textOpenCard.setPadding(Dimens.d16, Dimens.d16, Dimens.d16, Dimens.d16)
        header.addView(textOpenCard, LPR.createMW().get())
        header.addView(buttons, LPR.createMW().bottom().marginBottom(Dimens.d20).get())

        // The header follows the first row of the list (UIItemPayoutHeader) as it scrolls away.
        payout.listView.recycleView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                header.translationY = when (payout.listView.firstVisibleIndex) {
                    -1, 0 -> minOf(payout.listView.topOffsetForFirstVisible, 0).toFloat()
                    else -> -UIScreenPayoutV3.heightHeader.toFloat()
                }
            }
        })
        ready = true
        update()
    }

    /**
     * Rebuilds the cards and the total from payout.dataPayout. A selected card that is no longer
     * there is closed.
     */
    fun cleanPayoutData() {
        cards.clear()
        payout.dataPayout?.createList("id", "items", null)?.let { cards.addAll(it) }
        linearCards.removeAllViews()
        cards.forEachIndexed { i, card -> linearCards.addView(createCard(card), LPL.create(UIScreenPayoutV3.widthHeaderCard, LPL.MATCH).margins(if (i == 0) Dimens.d8 else 0, 0, Dimens.d8, Dimens.d8).get()) }

        var total = 0.0
        cards.forEach { total += it.getDouble(0.0, "convertedBalanceAmount") }
        val showCode = ModuleLoader.currencyData?.getString(null, "showCode")
        textTotal.text = CharsStyler.create().append("payout_total_funds".str + "\n", 14, 0xffdddddd.toInt())
            .appendPriceText(total, showCode, 28, Color.WHITE).get()
        textCurrency.text = showCode ?: "currency".str

        if (payout.selectedCurrency != null && cards.none { it.getInteger(null, "id") == payout.selectedCurrency }) {
            payout.selectedCurrency = null
        }
        update()
    }

    /** Shows the card chosen in payout.selectedCurrency, open with its actions, or the strip. */
    fun onSelectedCurrencyChanged() {
        update()
    }

    /** Opens the next card (+1) or the previous one (-1), wrapping around. */
    fun swipeCard(direction: Int) {
        if (!isOpen || cards.isEmpty()) return
        val index = cards.indexOfFirst { it.getInteger(null, "id") == payout.selectedCurrency }
        val next = Math.floorMod(index + direction, cards.size)
        payout.selectedCurrency = cards[next].getInteger(null, "id")
    }

    /** Closes the open card. */
    fun hideCard() {
        payout.hideSelectedCurrency = true
        closeHidden()
    }

    /** Back asks to close the card by hideSelectedCurrency and a redraw of the panel. */
    override fun invalidate() {
        super.invalidate()
        if (ready) closeHidden()
    }

    private fun closeHidden() {
        if (payout.hideSelectedCurrency) {
            payout.selectedCurrency = null
            payout.hideSelectedCurrency = false
            update()
        }
    }

    private fun createCard(card: DataItemDynamic): TextView = TextView(context).apply {
        setTextColor(Color.WHITE)
        setPadding(Dimens.d16, Dimens.d16, Dimens.d16, Dimens.d16)
        background = DrawableUtils.Round(card.color("currencyPlaceholderColor") ?: colorBase, Dimens.f12)
        text = cardText(card, 20)
        click {
            payout.hideSelectedCurrency = false
            payout.selectedCurrency = card.getInteger(null, "id")
        }
    }

    private fun cardText(card: DataItemDynamic, size: Int): CharSequence =
        CharsStyler.create().append(card.getString("", "name") + "\n", 16, Color.WHITE)
            .appendPriceText(card.getDouble(0.0, "balanceAmount"), card.getString(null, "currencyShowCode"), size, Color.WHITE).get()

    private fun update() {
        val card = if (isOpen) cards.firstOrNull { it.getInteger(null, "id") == payout.selectedCurrency } else null
        if (card == null) {
            textOpenCard.gone()
            buttons.gone()
            textTotal.visible()
            textCurrency.visible()
            scrollCards.visible()
            header.setBackgroundColor(colorBase)
        } else {
            textTotal.gone()
            textCurrency.gone()
            scrollCards.gone()
            textOpenCard.text = cardText(card, 32)
            textOpenCard.visible()
            header.setBackgroundColor(card.color("currencyPlaceholderColor") ?: colorBase)
            val actions = ArrayList<DataAction>()
            val id = card.getInteger(null, "id")
            // Payout is offered for an account that has a payout method.
            if (id != null && !card.list("methods").isNullOrEmpty()) {
                actions.add(DataAction("screen_payout_tab_payout_title".str) { runUrl("/payout/$id") })
            }
            buttons.setData(actions, false)
            buttons.visible()
        }
    }
}
