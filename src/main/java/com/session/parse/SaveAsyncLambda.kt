/*
 * Suspends during the background save, yielding this file on success, null on failure.
 */
package com.session.parse

import com.parse.ParseFile
import kotlin.coroutines.suspendCoroutine

internal suspend inline fun ParseFile.saveAsyncLambda(): ParseFile? = suspendCoroutine { continuation -> saveInBackground(SaveAsyncCallback(continuation, this)) }
