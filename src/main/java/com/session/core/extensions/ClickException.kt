package com.session.core.extensions

/**
 * Thrown inside a click block to end it quietly: the click listeners swallow it without a trace.
 */
class ClickException : Exception()
