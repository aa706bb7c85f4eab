package com.garraria.updater

/**
 * A request whose result is shown as a list (see IListRequestBase), and the kinds of list rows.
 * A row is identified by its id (the same item) and its modify id (the same content); header
 * rows stay on top of the list.
 */
interface IListRequest : IListRequestBase {

    interface ListItem {
        fun getId(): Int
        fun getModifyId(): Int
    }

    interface Item : ListItem

    interface IItem : ListItem

    interface DataItem : ListItem

    interface Identifiable : ListItem

    /** A row identified through properties. */
    interface IdentifiableItem {
        val id: Int
        val modifyId: Int
    }

    interface IItemIdentity : IdentifiableItem

    interface HeaderItem {
        fun isHeader(): Boolean
    }

    /** A header row told through a property. */
    interface HeaderAware {
        val isHeader: Boolean
    }

    interface IHeaderMarker : HeaderAware

    companion object {
        /** The row's id, from whichever row interface it has; the hash code for other objects. */
        @JvmStatic
        fun idOf(item: Any): Int = when (item) {
            is DataResultDynamic.DataItemDynamic -> item.id
            is ListItem -> item.getId()
            is IdentifiableItem -> item.id
            else -> item.hashCode()
        }

        /** The row's modify id; 0 for objects that are not rows. */
        @JvmStatic
        fun modifyIdOf(item: Any): Int = when (item) {
            is DataResultDynamic.DataItemDynamic -> item.modifyId
            is ListItem -> item.getModifyId()
            is IdentifiableItem -> item.modifyId
            else -> 0
        }

        @JvmStatic
        fun isHeader(item: Any): Boolean = when (item) {
            is DataResultDynamic.DataItemDynamic -> item.isHeader
            is HeaderItem -> item.isHeader()
            is HeaderAware -> item.isHeader
            else -> false
        }
    }
}
