package com.session.core.interfaces

/**
 * A group of the user's own options; plug-ins with the same [title] share a section, ordered by
 * [sort].
 */
abstract class IMySessiaPlugin {
    abstract val title: String
    abstract val sort: Int

    /**
     * Adds the plug-in's rows to [list].
     */
    abstract fun getOptions(list: ArrayList<Any>)

    open fun onAttach(screen: IScreenMySessia) {}

    open fun onDetach() {}
}
