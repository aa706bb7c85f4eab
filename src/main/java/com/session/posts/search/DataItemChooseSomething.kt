/*
 * A row for choosing one value from a list of named variants, registered with
 * UIItemChooseSomething when the class is first initialized. The action string keys the id, so
 * rows for different actions stay apart, while the selection, variants and title form the modify
 * id.
 */
package com.session.posts.search

import com.garraria.FormHashCalculator
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

class DataItemChooseSomething(
    val action: String,
    val title: String,
    var selectedValue: String?,
    val variants: List<Variant>
): IListRequest.ListItem {
    companion object {
        init {
            ListVisualizer.Register(DataItemChooseSomething::class.java) { UIItemChooseSomething(it) }
        }
    }

    override fun getId() = FormHashCalculator.Get("DataItemChooseSomething", action)
    override fun getModifyId() = FormHashCalculator.Get(selectedValue, variants, title)

    /**
     * Equal by name and value, so variant lists compare by content; hashCode hashes the same two
     * fields, which keeps it consistent with equals.
     */
    class Variant(
        val name: String,
        val value: String?
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // The exact runtime classes must match, so a subclass instance never equals a plain
            // Variant.
            if (javaClass != other?.javaClass) return false

            other as Variant

            if (name != other.name) return false
            if (value != other.value) return false

            return true
        }

        override fun hashCode() = FormHashCalculator.Get(name, value)
    }
}
