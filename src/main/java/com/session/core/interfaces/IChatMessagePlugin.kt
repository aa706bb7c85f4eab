package com.session.core.interfaces

/**
 * A plug-in of the chat messages (see Helpers.registerPlugin).
 */
interface IChatMessagePlugin
