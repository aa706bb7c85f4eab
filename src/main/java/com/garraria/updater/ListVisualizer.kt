package com.garraria.updater

import android.content.Context
import android.view.View
import android.widget.TextView
import com.garraria.Dimens
import kotlin.reflect.KClass

/**
 * Makes the row view of each list item. A row view is found by the item's subtype (of a
 * DataItemDynamic, e.g. its request's name, or of a SubtypeItem), then by its class (or a superclass), as registered
 * with Register; then by the ItemView or Visual annotation on the item's class. Items with none
 * of these are shown as plain text.
 */
object ListVisualizer {

    fun interface ItemCreator {
        fun create(context: Context): View
    }

    /** A row view: shows the item at a position of the list. */
    interface DataView<T> {
        fun setData(position: Int, data: T)

        /** Called when the list takes the view back for another item. */
        fun onRecycle() {}
    }

    /** A row view that takes fresh data of the item it shows without being built anew. */
    interface Actualizable<T> {
        fun actualizeData(data: T)
    }

    /** A row view that shows a change of the item it shows (animated where it can be). */
    interface Changeable<T> {
        fun changeData(data: T)
    }

    /** An item whose row view is registered under its subtype. */
    interface SubtypeItem {
        fun getSubtype(): String?
    }

    /** On an item class: the class of its row view. */
    @Target(AnnotationTarget.CLASS)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class ItemView(val view: KClass<*>)

    /** On an item class: the class of its row view, or the name of that class. */
    @Target(AnnotationTarget.CLASS)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class Visual(val view: KClass<*> = Any::class, val className: String = "")

    /** Styles the text of items shown as plain text. */
    @JvmStatic
    var setupSimpleText: ((TextView) -> Unit)? = null

    private val bySubtype = HashMap<String, ItemCreator>()
    private val byClass = HashMap<Class<*>, ItemCreator>()
    // View tag key of the id of the item a row view shows.
    private const val tagBoundId = 0x7C000001

    @JvmStatic
    fun Register(subtype: String, creator: ItemCreator) {
        synchronized(this) { bySubtype[subtype] = creator }
    }

    @JvmStatic
    fun Register(itemClass: Class<*>, creator: ItemCreator) {
        synchronized(this) { byClass[itemClass] = creator }
    }

    @JvmStatic
    fun IsRegistered(subtype: String): Boolean = synchronized(this) { bySubtype.containsKey(subtype) }

    private fun subtypeOf(item: Any?): String? = when (item) {
        is DataResultDynamic.DataItemDynamic -> item.subtype
        is SubtypeItem -> item.getSubtype()
        else -> null
    }

    private fun creatorOf(item: Any): ItemCreator? = synchronized(this) {
        subtypeOf(item)?.let { bySubtype[it] } ?: run {
            var c: Class<*>? = item.javaClass
            while (c != null) {
                byClass[c]?.let { return@run it }
                c = c.superclass
            }
            null
        }
    }

    private fun annotatedViewClass(item: Any): Class<*>? {
        val cls = item.javaClass
        cls.getAnnotation(ItemView::class.java)?.let { return it.view.java }
        cls.getAnnotation(Visual::class.java)?.let {
            if (it.className.isNotEmpty()) return Class.forName(it.className)
            if (it.view != Any::class) return it.view.java
        }
        return null
    }

    /** Items of one kind get row views of one kind: the subtype, or else the item's class. */
    @JvmStatic
    fun getViewKind(item: Any?): Any = subtypeOf(item) ?: (item?.javaClass ?: Any::class.java)

    @JvmStatic
    fun createView(context: Context, item: Any?): View {
        // A view put in the list as an item is its own row.
        if (item is View && item.parent == null) return item
        if (item != null) {
            creatorOf(item)?.let { return it.create(context) }
            annotatedViewClass(item)?.let { cls ->
                val constructor = cls.getDeclaredConstructor(Context::class.java)
                constructor.isAccessible = true
                return constructor.newInstance(context) as View
            }
        }
        return TextView(context).apply {
            setPadding(Dimens.d16, Dimens.d10, Dimens.d16, Dimens.d10)
            setupSimpleText?.invoke(this)
        }
    }

    /**
     * Shows item in view. A view that already shows the same item (same id) takes it through
     * actualizeData or changeData when it has them.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun bindView(view: View, position: Int, item: Any) {
        val id = IListRequest.idOf(item)
        val same = view.getTag(tagBoundId) == id
        view.setTag(tagBoundId, id)
        when {
            same && view is Actualizable<*> -> (view as Actualizable<Any>).actualizeData(item)
            same && view is Changeable<*> -> (view as Changeable<Any>).changeData(item)
            view is DataView<*> -> (view as DataView<Any>).setData(position, item)
            view is TextView -> view.text = item.toString()
        }
    }

    @JvmStatic
    fun isSameItem(a: Any?, b: Any?): Boolean {
        if (a == null || b == null) return a === b
        return getViewKind(a) == getViewKind(b) && IListRequest.idOf(a) == IListRequest.idOf(b)
    }

    @JvmStatic
    fun isSameContent(a: Any?, b: Any?): Boolean {
        if (a == null || b == null) return a === b
        val rows = isRow(a) && isRow(b)
        return if (rows) IListRequest.modifyIdOf(a) == IListRequest.modifyIdOf(b) else a == b
    }

    private fun isRow(item: Any) = item is DataResultDynamic.DataItemDynamic ||
            item is IListRequest.ListItem || item is IListRequest.IdentifiableItem

    @JvmStatic
    fun isHeader(item: Any?): Boolean = item != null && IListRequest.isHeader(item)

    /** Columns a grid row of this item is split into (0 when the item does not say). */
    @JvmStatic
    fun getColumnCount(item: Any?): Int = (item as? DataResultDynamic.DataItemDynamic)?.columnCount ?: 0

    @JvmStatic
    fun getItemOffset(item: Any?): Int = (item as? DataResultDynamic.DataItemDynamic)?.itemOffset ?: 0

    @JvmStatic
    fun getItemBetweenOffset(item: Any?): Int = (item as? DataResultDynamic.DataItemDynamic)?.itemBetweenOffset ?: 0
}
