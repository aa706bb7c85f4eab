package com.session.core.dialog

/** Width of a titled dialog (see AbstractTitleDialogView.getDialogWidth). */
enum class DialogWidth {
    Big,
    Medium,
    Small
}
