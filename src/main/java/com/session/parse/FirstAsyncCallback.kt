package com.session.parse

import com.parse.GetCallback
import com.parse.ParseException
import com.parse.ParseObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes with the first object paired with the error, if any.
 */
internal class FirstAsyncCallback<T : ParseObject>(private val continuation: Continuation<Pair<T?, Exception?>?>) : GetCallback<T> {
    /**
     * Failures are carried in the pair's second element; this never resumes with an exception.
     */
    override fun done(obj: T?, e: ParseException?) {
        continuation.resume(Pair(obj, e))
    }
}
