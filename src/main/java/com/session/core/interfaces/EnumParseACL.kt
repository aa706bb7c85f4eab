package com.session.core.interfaces

/**
 * Who may read and write an object sent with IParseHelper.sendParseObject.
 */
enum class EnumParseACL {
    /**
     * Anyone reads, only the creating user writes.
     */
    PublicReadUserWrite
}
