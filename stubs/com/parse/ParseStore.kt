// Stand-in for the Parse server: the classes, rows and files of the Parse stand-in, held in memory in the process.
package com.parse

import android.os.Handler
import android.os.Looper
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

internal object ParseStore {
    /** Class name -> object id -> the saved fields, in the order the objects were created. */
    private val rows = HashMap<String, LinkedHashMap<String, Map<String, Any>>>()
    private val files = HashMap<String, ByteArray>()
    private val listeners = CopyOnWriteArrayList<RowListener>()
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Told of every saved or deleted row: [before] is null for a new row, [after] null for a deleted one. */
    fun interface RowListener {
        fun changed(className: String, objectId: String, before: Map<String, Any>?, after: Map<String, Any>?)
    }

    fun addListener(listener: RowListener) {
        listeners += listener
    }

    /** Callbacks of the Parse SDK run on the main thread. */
    fun onMain(block: () -> Unit) {
        mainHandler.post(block)
    }

    fun save(obj: ParseObject) {
        // Files an object holds are saved before it, as the SDK does.
        obj.values().filterIsInstance<ParseFile>().forEach { it.save() }
        val after = HashMap(obj.snapshot())
        val before: Map<String, Any>?
        val id: String
        synchronized(this) {
            val table = rows.getOrPut(obj.className) { LinkedHashMap() }
            id = obj.objectId ?: newId(table)
            before = table[id]
            table[id] = after
        }
        obj.objectId = id
        listeners.forEach { it.changed(obj.className, id, before, after) }
    }

    fun delete(obj: ParseObject) {
        val id = obj.objectId ?: return
        val before = synchronized(this) { rows[obj.className]?.remove(id) } ?: return
        listeners.forEach { it.changed(obj.className, id, before, null) }
    }

    fun <T : ParseObject> find(query: ParseQuery<T>): List<T> {
        val found = synchronized(this) { rows[query.className]?.entries?.filter { query.matches(it.value) }.orEmpty() }
        return found.map { ParseObject.fromRow<T>(query.className, it.key, it.value) }
    }

    /** Keeps [data] under a new unique name made from [name], and returns that name. */
    fun saveFile(name: String, data: ByteArray): String {
        val stored = UUID.randomUUID().toString().replace("-", "") + "_" + name
        synchronized(this) { files[stored] = data }
        return stored
    }

    private fun newId(table: Map<String, *>): String {
        while (true) {
            val id = (1..10).map { ID_CHARS.random() }.joinToString("")
            if (id !in table) return id
        }
    }

    private const val ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
}
