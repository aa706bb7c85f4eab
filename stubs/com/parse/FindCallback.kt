// Stand-in for Parse's FindCallback: receives the objects a query found, or its error.
package com.parse

fun interface FindCallback<T : ParseObject> {
    fun done(objects: List<T>?, e: ParseException?)
}
