package com.session.core.utils

object FioHelper {
    /** "Name Surname", either part may be missing. */
    @JvmStatic
    fun getFio(name: String?, surname: String?): String =
        listOfNotNull(name?.trim()?.takeIf { it.isNotEmpty() }, surname?.trim()?.takeIf { it.isNotEmpty() })
            .joinToString(" ")
}
