package com.session.core.utils.scrollheader

/**
 * Настройки динамического заголовка.
 *
 *
 * [changeStatusBarToBlackThreshold] - порог смены цвета статус бара на чёрный.
 * [emptyTitle] - заголовок без названия.
 * [reattachAlgorithm] - алгоритм переприкрепления табов.
 */
class DynamicHeaderManagerSettings(
    val changeStatusBarToBlackThreshold: Float? = null,
    val emptyTitle: Boolean = false,
    var reattachAlgorithm: HeaderManagerReattachAlgorithm = HeaderManagerReattachAlgorithm.None,
    var tabsStyle: DynamicHeaderManagerTabsStyle? = DynamicHeaderManagerTabsStyle()
)
