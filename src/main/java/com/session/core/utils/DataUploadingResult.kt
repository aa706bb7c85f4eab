package com.session.core.utils

/**
 * The outcome of an upload of a picked file: its download url and storage key (and the key of its
 * preview for a video), or the error text.
 *
 * @param isServerError whether the failure was the app's own (no answer, code 600 and above)
 * @param isFileExists whether the local file still existed (a failed upload rather than a lost file)
 */
class DataUploadingResult(
    val url: String?,
    val key: String?,
    val preview: String? = null,
    val error: String? = null,
    val isServerError: Boolean = false,
    val isFileExists: Boolean = false,
)
