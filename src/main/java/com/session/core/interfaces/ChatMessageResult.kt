package com.session.core.interfaces

/**
 * The outcome of sending a chat message; ErrorChatMessageResult when it failed.
 */
open class ChatMessageResult
