package com.session.posts

/**
 * How a post's file is shown (see slideType).
 */
enum class DataPostFileSlideType {
    Image,
    /** An image of a cheque (an image with a preview). */
    ChequeImage,
    /** A cheque given as text. */
    Cheque,
    Video,
    Audio,
    Document
}
