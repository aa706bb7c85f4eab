/*
 * Failure chat result with an optional message and a no-connection flag.
 */
package com.session.core.interfaces

class ErrorChatMessageResult(val message: String? = null, val noConnection: Boolean = false) :
    ChatMessageResult()
