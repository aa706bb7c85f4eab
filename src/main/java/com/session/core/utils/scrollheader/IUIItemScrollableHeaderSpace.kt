package com.session.core.utils.scrollheader

/**
 * Вспомогательный интерфейс - означающий что это спейс для динам заголовка (таба)
 */

interface IUIItemScrollableHeaderSpace
