package com.session.support

import com.session.core.interfaces.IChatMessagePlugin

/**
 * The support module's plug-in of the chat messages: support tickets are messages of their own
 * (UIScreenSupportMessenger), so it adds nothing to a chat message.
 */
class SupportMessagingPlugin : IChatMessagePlugin
