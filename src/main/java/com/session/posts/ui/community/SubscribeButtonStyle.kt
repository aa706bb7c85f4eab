package com.session.posts.ui.community

import com.garraria.Dimens

/**
 * Sizes of the subscribe button of a community's header.
 */
object SubscribeButtonStyle {
    /** Space between the label and each side of the button. */
    val subscribeButtonPadding: Int = Dimens.d16
    val subscribeButtonHeight: Int = Dimens.d32
    /** Corner radius. */
    val subscribeButtonRound: Float = Dimens.f16
}
