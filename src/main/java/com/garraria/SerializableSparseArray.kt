/*
 * Gives SparseArray a Java serialization form: writeObject stores the entry count, then each key
 * and value in index order, and readObject reads them back in the same order and puts them into
 * the array.
 */
package com.garraria

import android.util.SparseArray
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/** A SparseArray that can be written with Java serialization; its values must be Serializable. */
class SerializableSparseArray<E> : SparseArray<E>(), Serializable {

    @Throws(IOException::class)
    private fun writeObject(out: ObjectOutputStream) {
        // The count goes first so readObject knows how many pairs follow.
        val n = size()
        out.writeInt(n)
        for (i in 0 until n) {
            out.writeInt(keyAt(i))
            out.writeObject(valueAt(i))
        }
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(IOException::class, ClassNotFoundException::class)
    private fun readObject(input: ObjectInputStream) {
        val n = input.readInt()
        for (i in 0 until n) {
            val key = input.readInt()
            put(key, input.readObject() as E)
        }
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
