/*
 * Looks up a UINavShell among this view's parents using ViewHelper.
 */
@file:JvmName("UIBaseNavShellKt")

package com.session.core.ui.shell.nav

import android.view.View
import com.session.core.utils.ViewHelper

fun View.searchNavShell() = ViewHelper.SearchParent(UINavShell::class.java, this)
