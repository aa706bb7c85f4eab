package com.session.core.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.provider.ContactsContract
import com.garraria.image.ImageLoader
import com.garraria.ui.ImageTarget

/**
 * User pictures: the photo when there is one, else a placeholder with the initials on a colour
 * chosen by the name.
 */
object BitmapHelper {
    private const val PLACEHOLDER_SIZE = 200
    private val colors = intArrayOf(
        0xFF613BFE.toInt(), 0xFF9266E4.toInt(), 0xFF2F80ED.toInt(), 0xFF27AE60.toInt(),
        0xFFF2994A.toInt(), 0xFFEB5757.toInt(), 0xFF56CCF2.toInt(), 0xFFBB6BD9.toInt()
    )

    /** The same name always gets the same colour. */
    @JvmStatic
    fun GenerateColor(name: String?, surname: String?): Int {
        val key = "${name.orEmpty()} ${surname.orEmpty()}".trim()
        return colors[Math.floorMod(key.hashCode(), colors.size)]
    }

    private fun initials(name: String?, surname: String?): String {
        val first = name?.trim()?.firstOrNull()
        val second = surname?.trim()?.firstOrNull() ?: name?.trim()?.split(" ")?.getOrNull(1)?.firstOrNull()
        return listOfNotNull(first, second).joinToString("").uppercase()
    }

    @JvmStatic
    fun GeneratePlaceholder(name: String?, surname: String?): Bitmap {
        val bitmap = Bitmap.createBitmap(PLACEHOLDER_SIZE, PLACEHOLDER_SIZE, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(GenerateColor(name, surname))
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = PLACEHOLDER_SIZE * 0.4f
            textAlign = Paint.Align.CENTER
        }
        val y = PLACEHOLDER_SIZE / 2f - (paint.descent() + paint.ascent()) / 2f
        canvas.drawText(initials(name, surname), PLACEHOLDER_SIZE / 2f, y, paint)
        return bitmap
    }

    /**
     * An image key of the placeholder for name: its bitmap is put in the image memory cache under
     * the key, so loaders given the key find it there.
     */
    @JvmStatic
    fun getPlaceholder(name: String?): String {
        val key = "placeholder_${name.orEmpty()}"
        if (ImageLoader.getBitmapFromMemCache(key) == null)
            ImageLoader.addBitmapToMemoryCache(key, GeneratePlaceholder(name, null))
        return key
    }

    @JvmStatic
    fun loadPlaceholder(target: ImageTarget, name: String?) {
        target.Set(GeneratePlaceholder(name, null), true)
    }

    /** Shows the photo, or the placeholder of the name when there is no photo. */
    @JvmStatic
    fun Load(target: ImageTarget, name: String?, surname: String?, photo: String?) {
        if (photo.isNullOrBlank()) target.Set(GeneratePlaceholder(name, surname), true)
        else ImageLoader.Load(target, photo)
    }

    /** The photo of the contact, or null when it has none. */
    @JvmStatic
    fun getContactBitmapFromURI(context: Context, uri: Uri): Bitmap? = try {
        ContactsContract.Contacts.openContactPhotoInputStream(context.contentResolver, uri, true)?.use {
            BitmapFactory.decodeStream(it)
        }
    } catch (e: Exception) {
        null
    }
}
