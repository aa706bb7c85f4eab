package com.session.chat.api

import com.session.core.api.SimpleRequestDynamic

/**
 * The members of a chat channel, by the channel's id (args[0]); the answer lists them under
 * "items", each with its "user".
 */
object RequestChannelMemberListById : SimpleRequestDynamic(
    name = "RequestChannelMemberListById",
    apiMethodName = "chat/channels/%0/members"
)
