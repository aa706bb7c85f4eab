package com.session.core.activity.pickimage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.session.core.utils.PickFileUtils

/**
 * Opens the system picker for the kind of file named by the "requestCode" extra (an image, a
 * video, or either) and hands its result back unchanged to the activity that started this one.
 */
class ActivityPickImage : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        val requestCode = intent.getIntExtra("requestCode", PickFileUtils.PICK_IMAGE_FROM_FILE)
        val pick = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
        when (requestCode) {
            PickFileUtils.PICK_VIDEO_FROM_FILE -> pick.type = "video/*"
            PickFileUtils.PICK_IMAGE_OR_VIDEO_FROM_FILE -> {
                pick.type = "*/*"
                pick.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
            }
            else -> pick.type = "image/*"
        }
        try {
            startActivityForResult(pick, requestCode)
        } catch (e: Exception) {
            // No picker on the device: the caller gets a cancelled result.
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        setResult(resultCode, data)
        finish()
    }
}
