package com.session.core

/**
 * How the stored token was obtained.
 */
enum class TokenSource {
    Phone,
    SmsRu,
    Login,
    External
}
