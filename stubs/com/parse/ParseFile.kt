// Stand-in for Parse's ParseFile: a file whose bytes are saved into the in-memory Parse store.
package com.parse

import java.io.File
import java.io.IOException

class ParseFile private constructor(name: String, private val bytes: ByteArray?, private val file: File?) {

    constructor(file: File) : this(file.name, null, file)

    constructor(name: String, data: ByteArray) : this(name, data, null)

    /** After saving, the unique name the store gave it. */
    var name: String = name
        private set

    /** Null until saved; then names the file in the in-memory store (no server serves it). */
    var url: String? = null
        private set

    /** Throws ParseException when the file can't be read. */
    fun save() {
        synchronized(this) {
            if (url != null) return
            val data = try {
                bytes ?: file!!.readBytes()
            } catch (e: IOException) {
                throw ParseException(ParseException.OTHER_CAUSE, e.message)
            }
            name = ParseStore.saveFile(name, data)
            url = "memory://parse/files/$name"
        }
    }

    /** Saves, then tells [callback] on the main thread. */
    fun saveInBackground(callback: SaveCallback?) {
        val error = try {
            save()
            null
        } catch (e: ParseException) {
            e
        }
        callback?.let { ParseStore.onMain { it.done(error) } }
    }
}
