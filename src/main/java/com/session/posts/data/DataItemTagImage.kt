/*
 * Holds one image of a post for UIItemPostAttachImage, either as a ready DataPostFile or as a bare
 * src and link. convertIfNeed builds the file from src and link when none is set. The id prefers
 * the file's id, then the file's src, then the bare src, so it stays stable before and after
 * conversion when no file id exists.
 */
package com.session.posts.data

import android.net.Uri
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.posts.ui.UIItemPostAttachImage
import com.garraria.FormHashCalculator
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.ItemView(view = UIItemPostAttachImage::class)
open class DataItemTagImage: IListRequest.ListItem {
    var post: DataPost? = null
    var file: DataPosts.DataPostFile? = null
    var src: String? = null
    var link: String? = null
    var withTopPadding = true

    var text: CharSequence? = null

    /**
     * Does nothing once file is set, so repeated calls keep the first file built.
     */
    fun convertIfNeed() {
        if(file == null) {
            val newFile = DataPosts.DataPostFile()
            newFile.src = src
            newFile.link = link
            newFile.type = "image"
            // Any exception here is printed and swallowed, and the new file is still assigned
            // below.
            try {
                // image size comes from the sswidth/ssheight query parameters
                val uri = Uri.parse(src)
                // A missing or non-numeric parameter yields null rather than an error; for
                // example, sswidth=abc leaves width null.
                newFile.width = uri.getQueryParameter("sswidth")?.toIntOrNull()
                newFile.height = uri.getQueryParameter("ssheight")?.toIntOrNull()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            file = newFile
        }
    }

    override fun getId(): Int {
        return FormHashCalculator.Get(file?.id ?: file?.src ?: src)
    }

    override fun getModifyId(): Int {
        // Because withTopPadding is part of the modify id, toggling it alone changes the modify id
        // but not the id.
        return FormHashCalculator.Get(file, text, withTopPadding)
    }
}
