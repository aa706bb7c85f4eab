package com.session.payout.ui.v3

/**
 * A row of the payout history: the operation type, its order and status, and the amount in its
 * currency. The wallet's operation row shows the same fields.
 */
typealias UIItemPayoutOperation = com.session.wallet.ui.items.UIItemBusinessWalletOperation
