/*
 * Declares an abstract BaseScreen subclass with a context-and-tabs constructor and no members of
 * its own.
 */
package com.session.core.ui

import android.content.Context

import com.session.core.data.DataTab
import com.session.core.ui.shell.nav.BaseScreen

abstract class UITabbedScreen2 @JvmOverloads constructor(context: Context, tabs: ArrayList<DataTab> = ArrayList()) : BaseScreen(context) {

}
