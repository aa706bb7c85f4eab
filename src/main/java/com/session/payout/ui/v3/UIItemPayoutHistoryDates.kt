package com.session.payout.ui.v3

/**
 * The row above the payout history: its title, the calendar button and the date range fields.
 * It is the wallet's row: both screens send the same actions (ActionKicksWithDates,
 * ActionKicksCalendarFrom/To, ActionKicksClearFrom/To) and read the same keys.
 */
typealias UIItemPayoutHistoryDates = com.session.wallet.ui.items.UIItemBusinessWalletHistoryDates
