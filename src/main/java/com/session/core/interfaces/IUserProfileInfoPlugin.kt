package com.session.core.interfaces

/**
 * A section of the user profile info screen.
 */
interface IUserProfileInfoPlugin {
    val title: String

    /**
     * Adds the section's rows to [list].
     */
    fun getOptions(list: ArrayList<Any>)

    fun onAttach(screen: IScreenUserProfileInfo) {}

    fun onDetach() {}
}
