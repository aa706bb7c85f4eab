package com.session.posts

import androidx.annotation.Keep
import com.session.core.interfaces.IChatMessagePlugin

/**
 * The posts' plug-in of the chat messages; kept because ModuleLoader names it in a string.
 */
@Keep
class PostMessagingPlugin : IChatMessagePlugin
