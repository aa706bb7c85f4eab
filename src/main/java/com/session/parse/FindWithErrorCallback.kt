package com.session.parse

import com.parse.FindCallback
import com.parse.ParseException
import com.parse.ParseObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Resumes with the found objects, or fails with the query error.
 */
internal class FindWithErrorCallback<T : ParseObject>(private val continuation: Continuation<List<T>?>) : FindCallback<T> {
    override fun done(objects: List<T>?, e: ParseException?) {
        // A non-null error makes the awaiting caller throw; success may still resume with null
        // objects.
        if (e != null) continuation.resumeWithException(e)
        else continuation.resume(objects)
    }
}
