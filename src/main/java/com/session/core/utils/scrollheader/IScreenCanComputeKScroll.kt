package com.session.core.utils.scrollheader

/**
 * Экран, который может вычислить коэффициент скролла.
 */
interface IScreenCanComputeKScroll
{
    /**
     * Коэффициент скролла.
     * 0f - 0%, 1f - 100%
     */
    fun computeKScroll(): Float
}
