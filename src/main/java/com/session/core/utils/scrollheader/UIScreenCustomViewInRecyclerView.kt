/*
 * Shows a BaseScreen inside a one-item scrolling list, passing through the wrapped screen's title
 * and icons.
 */
package com.session.core.utils.scrollheader

import android.content.Context
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIRecycle

class UIScreenCustomViewInRecyclerView(
	context: Context,
	private val child: BaseScreen
): BaseScreen(context) {

	override fun getTitle(): CharSequence? = child.title

	override fun getIcons(): ArrayList<DataShellIcon>? = child.icons

	private val listView: UISessionRequestRecycle = getUIRecycle()

	init {
		// The single item sizes its height to the view two levels above it, so the screen fills
		// that space.
		listView.adapter = listOf(UIItemWholeSpaceView(context, child))
	}
}
