package com.garraria

/** serialVersionUID values derived from a stable name, so they never change with the class. */
object SerialVersions {
    @JvmStatic
    fun Get(name: String): Long {
        // 64-bit FNV-1a of the name
        var hash = -0x340d631b7bdddcdbL
        for (c in name) {
            hash = hash xor c.code.toLong()
            hash *= 0x100000001b3L
        }
        return hash
    }
}
