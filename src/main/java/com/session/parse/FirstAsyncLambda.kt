/*
 * Suspends until getFirstInBackground reports, returning the first object paired with any error
 * instead of throwing.
 */
package com.session.parse

import com.parse.ParseObject
import com.parse.ParseQuery
import kotlin.coroutines.suspendCoroutine

internal suspend inline fun <T : ParseObject> ParseQuery<T>.firstAsyncLambda(): Pair<T?, Exception?>? = suspendCoroutine { continuation -> getFirstInBackground(FirstAsyncCallback(continuation)) }
