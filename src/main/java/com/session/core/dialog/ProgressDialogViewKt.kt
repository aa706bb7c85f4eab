/*
 * Matches a dialog's status and navigation bar styling to what lies beneath it. The last entry of
 * AllUI is used if it has a bar manager, then a BaseActivity context, and otherwise both flags are
 * false.
 */
package com.session.core.dialog

import com.session.core.activity.BaseActivity

fun AbstractDialogView.checkParentBarStyle(){

    val parentDialogBarsColor = AbstractDialogView.Dialog.AllUI.lastOrNull()?.dialog?.systemBarColorsManager

    if(parentDialogBarsColor != null){
        // get colors of parent dialog
        setupStatusBar(parentDialogBarsColor.isDarkStatusBar, parentDialogBarsColor.isDarkNavigationBar)
        return
    }
    else{
        val activity = (context as? BaseActivity)

        if(activity != null){
            setupStatusBar(activity.isDarkStatusBar(), activity.isDarkNavigationBar())
            return
        }
        else{
            setupStatusBar(false, false)
        }
    }
}
