// Stand-in for Parse's GetCallback: receives the object a query got, or its error.
package com.parse

fun interface GetCallback<T : ParseObject> {
    fun done(obj: T?, e: ParseException?)
}
