package com.session.core.utils.scrollheader

/**
 * Динамический заголовок на экране.
 *
 */
interface IScreenDynamicHeader
{


    /**
     * Инициализация заголовка для страницы.
     */
    fun onInitHeader(headerManager: DynamicHeaderManager, page: DataDynamicHeaderPage)

    /**
     * Сколлится скролабельный хидер.
     */
    fun onHeaderScroll(dp: Int)
}
