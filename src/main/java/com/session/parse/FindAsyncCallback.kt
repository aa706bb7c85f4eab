package com.session.parse

import com.parse.FindCallback
import com.parse.ParseException
import com.parse.ParseObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes with the found objects paired with the error, if any.
 */
internal class FindAsyncCallback<T : ParseObject>(private val continuation: Continuation<Pair<List<T>?, Exception?>?>) : FindCallback<T> {
    /**
     * Never resumes with an exception; callers must check the pair's second element for failure.
     */
    override fun done(objects: List<T>?, e: ParseException?) {
        continuation.resume(Pair(objects, e))
    }
}
