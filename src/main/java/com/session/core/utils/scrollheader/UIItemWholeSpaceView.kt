/*
 * Hosts a BaseScreen as the only child of a list item that takes no data, and makes the item
 * exactly as tall as the view two levels above it.
 */
package com.session.core.utils.scrollheader

import android.content.Context
import android.view.View
import com.session.core.extensions.getMeasureSpec
import com.session.core.ui.shell.nav.BaseScreen
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

class UIItemWholeSpaceView(
	context: Context,
	private val child: BaseScreen
): BaseViewItem<Unit>(context) {
	init {
		addView(child, LPR.create().get())
	}

	override fun setData(data: Unit) {
	}

	/**
	 * If the item has no parent, no grandparent, or a grandparent that is not a View, the height
	 * passed on is 0.
	 */
	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		// height is taken from the grandparent (the list holding this item)
		super.onMeasure(widthMeasureSpec, ((parent?.parent as? View)?.measuredHeight ?: 0).getMeasureSpec())
	}
}
