/*
 * Groups plugins under a title with a sort key that defaults to Int.MAX_VALUE, above every key set
 * explicitly.
 */
package com.session.profile.ui.info

import com.session.core.interfaces.IMySessiaPlugin

import java.util.ArrayList

class PluginGroup
{
    var title: String = ""
    var plugins: ArrayList<IMySessiaPlugin>? = null
    var sort = Int.MAX_VALUE
}
