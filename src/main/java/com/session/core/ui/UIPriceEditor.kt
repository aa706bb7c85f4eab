/*
 * Lays a number editor across the width with the currency label at its right edge. It calls the
 * onPriceChanged listener after every text change and parses the amount whenever price is read.
 */
package com.session.core.ui

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.widget.RelativeLayout
import android.widget.TextView
import com.garraria.Dimens
import com.garraria.Paints

/**
 * A money amount field with its currency shown after it.
 */
open class UIPriceEditor(context: Context) : RelativeLayout(context) {
    val editor = UIEditor(context).apply {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        id = generateViewId()
    }
    private val textCurrency = TextView(context).apply {
        Paints.SetText(this, "OpenSans-Regular.ttf", 16, 0xFF999999.toInt())
    }
    private var onPriceChanged: (() -> Unit)? = null

    /**
     * The typed amount; null when the field holds no number.
     */
    val price: Double?
        @JvmName("getPriceValue") get() = editor.text?.toString()?.replace(',', '.')?.toDoubleOrNull()

    init {
        addView(textCurrency, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(ALIGN_PARENT_RIGHT)
            addRule(CENTER_VERTICAL)
        })
        addView(editor, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            // Keeps typed text clear of the currency label.
            rightMargin = Dimens.d40
        })
        editor.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Runs for setPrice too, not only for typing.
                onPriceChanged?.invoke()
            }
        })
    }

    fun getPrice(): Double? = price

    /**
     * Whole amounts are shown without decimals.
     */
    fun setPrice(value: Double) {
        // 250.0 becomes "250", while 12.5 stays "12.5".
        val text = if (value % 1.0 == 0.0) value.toLong().toString() else value.toString()
        editor.setText(text)
        // Cursor after the new text.
        editor.setSelection(text.length)
    }

    fun setCurrency(currency: String?) {
        // Null clears the label.
        textCurrency.text = currency ?: ""
    }

    fun setOnPriceChanged(listener: () -> Unit) {
        onPriceChanged = listener
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // ViewGroup.setEnabled does not reach children, so the editor is set directly.
        editor.isEnabled = enabled
    }
}
