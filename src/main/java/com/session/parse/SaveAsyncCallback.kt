package com.session.parse

import com.parse.ParseException
import com.parse.ParseFile
import com.parse.SaveCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes with the saved file, or with null when saving failed.
 */
internal class SaveAsyncCallback(private val continuation: Continuation<ParseFile?>, private val file: ParseFile) : SaveCallback {
    /**
     * The ParseException is discarded, so callers only see null and cannot tell why saving failed.
     */
    override fun done(e: ParseException?) {
        if (e != null) continuation.resume(null)
        else continuation.resume(file)
    }
}
