package com.session.core.interfaces;

import com.session.core.api.SimpleRequestDynamic;

/**
 * Captcha requests. A Java interface, like the other API groups without a Kotlin implementation:
 * callers read its requests both as properties and through their getters.
 */
public interface ICaptchaApi {
    /**
     * Makes the server ask this user for a captcha (a developer check).
     */
    SimpleRequestDynamic getBanme();
}
