package com.session.core

/**
 * Marks a method of an object passed to Urls as the handler of up to three URL patterns.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Url(val url: String, val url2: String = "", val url3: String = "")
