package com.session.core.ui

import android.widget.ArrayAdapter
import android.widget.ListPopupWindow
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request
import com.garraria.updater.list
import com.garraria.updater.string

/**
 * Suggestions while typing: after a pause the typed text is sent with request, and the field of
 * each item of the result's array is offered in a list under the editor; picking one sets it as
 * the text.
 */
fun UIEditor.setSuggester(request: Request<DataResultDynamic>, arrayName: String, fieldName: String) {
    val editor = this
    val popup = ListPopupWindow(context).apply {
        anchorView = editor
        isModal = false
    }
    var lastQuery: String? = null
    var isPicking = false
    val runnable = Runnable {
        val query = editor.text?.toString()?.trim() ?: return@Runnable
        if (query.length < 3 || query == lastQuery) return@Runnable
        lastQuery = query
        request.SendWithCallback({ response: Request.RequestResponse<DataResultDynamic> ->
            // A response for an older query, or after the editor lost focus, is dropped.
            if (query == lastQuery && editor.hasFocus() && editor.isAttachedToWindow) {
                val items = response.data?.list(arrayName)?.mapNotNull { it.string(fieldName) } ?: emptyList()
                if (items.isEmpty()) popup.dismiss() else {
                    popup.setAdapter(ArrayAdapter(editor.context, android.R.layout.simple_list_item_1, items))
                    popup.setOnItemClickListener { _, _, position, _ ->
                        isPicking = true
                        editor.setText(items[position])
                        editor.setSelection(editor.length())
                        isPicking = false
                        lastQuery = items[position]
                        popup.dismiss()
                    }
                    popup.show()
                }
            }
        }, query)
    }
    addTextChangedListener(object : android.text.TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: android.text.Editable?) {
            if (isPicking) return
            removeCallbacks(runnable)
            postDelayed(runnable, 500)
        }
    })
}
