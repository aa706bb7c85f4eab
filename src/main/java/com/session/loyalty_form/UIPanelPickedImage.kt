/*
 * A list row that shows a picked image thumbnail, a remove icon and a comment field side by side.
 * Tapping the thumbnail gathers the comment and URL of every sibling row and opens the gallery on
 * this row's image. The type value decides whether the comment can be edited. The remove icon is
 * public so the owning screen can attach the removal behaviour.
 */
package com.session.loyalty_form

import android.content.Context
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.session.core.activity.gallery.DataGallery
import com.session.core.extensions.children
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.setBackgroundSafe
import com.session.core.ui.UIEditor
import com.session.core.utils.CoreStarter
import com.garraria.Dimens
import com.garraria.DrawableUtils
import com.garraria.Paints
import com.garraria.image.ImageLoader
import com.garraria.shorts.LPR
import com.garraria.ui.ImageLayout

class UIPanelPickedImage(context: Context, var url: String, val type: String) : RelativeLayout(context) {
    private val image: ImageLayout
    val imageRemove: ImageLayout
    private val editor: UIEditor
	
	/**
	 * Backed by the editor's text, so reading it gives whatever is shown, including the fixed
	 * "check" text.
	 */
	var comment: String
		get() = editor.text.toString()
		set(value) {
			editor.setText(value)
		}

    init {
        image = ImageLayout(context).apply {
            // A bitmap the layout already holds is shown directly; only when there is none is the
            // URL loaded.
            if (bitmap != null) Set(bitmap!!, true) else ImageLoader.Load(this, url)
			
			// Opens the gallery with all picked images of the surrounding container
			click {
				val list = arrayListOf<CharSequence>()
				val list2 = arrayListOf<String>()
				
				(parent?.parent as? ViewGroup)?.children?.asSequence()?.mapNotNull { it as? UIPanelPickedImage }?.forEach {
					list.add(it.comment)
					list2.add(it.url)
				}?.let {
					// indexOf returns the first match, so with URLs [a, b, a] a tap on the third
					// row opens at index 0.
					CoreStarter.Gallery(context, DataGallery(list2.indexOf(this@UIPanelPickedImage.url), list2, list))
				}
			}
        }
        
        imageRemove = ImageLayout(context).apply {
            Set(R.drawable.close_dialog, false)
            setPadding(Dimens.d5, Dimens.d5, Dimens.d5, Dimens.d5)
        }
        
        editor = UIEditor(context).apply {
            Paints.SetText(this, "OpenSans-Regular.ttf", 16, 0xFF000000.toInt())
            setHintTextColor(0xFF999999.toInt())
            UIEditor.setCursorColor(this, UIEditor.EditTextCursor.Black)
            hint = getStr("post_comment_count_1x")
            setDisabledLine()
			
			// "check" rows get a fixed comment and a disabled field. Every other type stays
			// editable and gets padding and a rounded background.
			when (type) {
				"check" -> {
					setText(getStr("business_loyal_wizard_check_photo_comment"))
					isEnabled = false
				}
				
				else -> {
					setPadding(Dimens.d8, Dimens.d8, Dimens.d8, Dimens.d8)
					setBackgroundSafe(DrawableUtils.Round(0xFFF6F6F6.toInt(), Dimens.f5))
				}
			}
        }
        
        // The remove icon (40 wide) sits at the right edge and the 40 margin puts the thumbnail
        // just left of it. The editor's 93 right margin covers 48 + 40 plus a 5 gap.
        addView(image, LPR.create(Dimens.d48, Dimens.d48).right().marginRight(Dimens.d40).get())
        addView(imageRemove, LPR.create(Dimens.d40, Dimens.d48).right().get())
        addView(editor, LPR.createMW().centerV().marginRight(Dimens.d93).get())
    }
}
