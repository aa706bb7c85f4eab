package com.garraria.updater

import android.graphics.Color
import com.garraria.updater.DataResultDynamic.DataItemDynamic

/**
 * Short reads of a DataResultDynamic by key path (keys and array indexes), null where the path
 * leads nowhere: as functions of DataResultAccessors, and as extensions below.
 */
object DataResultAccessors {
    @JvmStatic
    fun string(data: DataResultDynamic?, vararg path: Any): String? = data?.getString(null, *path)

    @JvmStatic
    fun getInt(data: DataResultDynamic?, vararg path: Any): Int? = data?.getInteger(null, *path)

    @JvmStatic
    fun int_(data: DataResultDynamic?, vararg path: Any): Int? = data?.getInteger(null, *path)

    @JvmStatic
    fun double_(data: DataResultDynamic?, vararg path: Any): Double? = data?.getDouble(null, *path)

    /** The objects of the array at path as items (id from "id"). */
    @JvmStatic
    fun list(data: DataResultDynamic?, vararg path: Any): List<DataItemDynamic>? =
        data?.getArray(*path)?.let { data.getItemsArray("id", null, false, *path) }
}

fun DataResultDynamic.string(vararg path: Any): String? = DataResultAccessors.string(this, *path)

fun DataResultDynamic.int(vararg path: Any): Int? = DataResultAccessors.getInt(this, *path)

fun DataResultDynamic.int_(vararg path: Any): Int? = DataResultAccessors.int_(this, *path)

fun DataResultDynamic.double(vararg path: Any): Double? = DataResultAccessors.double_(this, *path)

fun DataResultDynamic.bool(vararg path: Any): Boolean? = getBoolean(null, *path)

fun DataResultDynamic.list(vararg path: Any): List<DataItemDynamic>? = DataResultAccessors.list(this, *path)

fun DataResultDynamic.dynamic(vararg path: Any): DataItemDynamic? = getDynamic(null, *path)

/** A colour given as "#RRGGBB", "#AARRGGBB" or a number. */
fun DataResultDynamic.color(vararg path: Any): Int? {
    val text = getString(null, *path)?.trim() ?: return null
    return try {
        if (text.startsWith("#")) Color.parseColor(text) else text.toLong().toInt()
    } catch (e: Exception) {
        null
    }
}

/** Whether event is this request's OK event for a call with these arguments. */
fun Request<*>.hasSuccessEvent(event: Int, data: Any?, args: Array<out Any?>): Boolean =
    hasOKEvent(event) && (data as? Request.RequestResponse<*>)?.token == getToken(*args)
