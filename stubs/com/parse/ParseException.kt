// Stand-in for Parse's ParseException: why a Parse operation failed, with its error code.
package com.parse

class ParseException(val code: Int, message: String?) : Exception(message) {
    companion object {
        const val OTHER_CAUSE = -1
        const val OBJECT_NOT_FOUND = 101
    }
}
