package com.session.core.drawable

import android.Manifest
import android.content.ContentUris
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.BaseColumns
import android.provider.ContactsContract
import android.text.Layout
import android.text.StaticLayout
import android.view.View

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.session.core.api.RequestProfile
import com.session.core.extensions.getMaxLineWidth
import com.session.core.interfaces.IZxingHelper
import com.session.core.utils.BitmapHelper
import com.session.core.utils.PermissionHelper
import com.session.core.utils.ResourceHelper
import com.session.core.utils.ViewHelper
import com.session.core.utils.glide.ResourceResult
import com.garraria.AppContext
import com.garraria.Dimens
import com.garraria.FormHashCalculator
import com.garraria.ThreadHelper
import com.garraria.blur.BlurTransformer
import com.garraria.image.BitmapProvider
import com.garraria.image.FakeImage
import com.garraria.image.ImageLoader
import com.garraria.io.Base64
import com.garraria.modules.Helpers

import java.util.UUID

import kotlin.math.max

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Getters return the bitmap at once when it is already cached; otherwise they return null and
 * deliver the result later through the callback.
 */
fun createUrlGetter(source: String, svgScale: Double = 2.0, svgColor: Int? = null): ((Bitmap?) -> Unit) -> Bitmap? {
    return { callback -> loadByUrl(source, svgScale, svgColor, callback) }
}

fun createBase64(text: String): ((Bitmap?) -> Unit) -> Bitmap? {
    return { callback ->
        ThreadHelper.executeHttp({
            val bytes = Base64.decode(text, Base64.NO_OPTIONS)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }, {
            callback(it)
        })
        null
    }
}

fun createResourceGetter(source: String, svgScale: Double = 2.0, svgColor: Int? = null): ((Bitmap?) -> Unit) -> Bitmap? {
    return { callback ->
        ResourceHelper.getBitmapOrDownload(source, svgScale, svgColor) { callback(it) }
    }
}

fun createUrlGetter2(source: String, source2: String): ((Bitmap?) -> Unit) -> Bitmap? {
    return { callback ->
        val notFound = ImageLoader.isNotFound(source)
        if(notFound && ImageLoader.isNotFound(source2)) {
            callback(null)
            null
        }
        else {
            val url = if(notFound) source2 else source
            val bitmap = ImageLoader.getBitmapFromMemCache(url)
            if (bitmap == null) {
                ImageLoader.Load({ dr: Drawable? -> callback((dr as? BitmapDrawable)?.bitmap) }, url)
            }
            bitmap
        }
    }
}

fun createStaticLayoutGetter(source: StaticLayout, scale: Float): ((Bitmap?) -> Unit) -> Bitmap? {
    return { _ -> source.createBitmap(scale) }
}

fun BitmapProvider.findMore() : Bitmap? {
    // The receiver must also be a View, or this cast throws.
    return ViewHelper.SearchChildren(BitmapProvider::class.java, this as View)
        .map { it.takeIf { (it as View).visibility == View.VISIBLE }?.findBitmap() }
        .filterNotNull()
        .maxByOrNull { it.width }
}

fun StaticLayout.createBitmap(scale: Float) : Bitmap {
    // The key covers text, paint colour and scale only.
    val key = "staticlayout_${FormHashCalculator.Get(text, paint.color)}_$scale"
    var b = ImageLoader.getBitmapFromMemCache(key)
    if(b == null) {
        val w = width
        val maxW = getMaxLineWidth()
        // The bitmap width is the widest line rather than the layout width. Both sides are at
        // least Dimens.d1 because Bitmap.createBitmap rejects a zero size.
        val bitmap = Bitmap.createBitmap(max((maxW * scale).toInt(),Dimens.d1), max((height * scale).toInt(),Dimens.d1), Bitmap.Config.ARGB_8888)
        b = bitmap
        val canvas = Canvas(bitmap)
        canvas.scale(scale, scale)
        val left = when(alignment) {
            Layout.Alignment.ALIGN_OPPOSITE -> (maxW - w).toFloat()
            Layout.Alignment.ALIGN_CENTER -> ((maxW - w).toFloat() / 2f)
            else -> 0f
        }
        canvas.translate(left, 0f)
        draw(canvas)
        ImageLoader.addBitmapToMemoryCache(key, bitmap)
    }
    return b
}

fun createContactImage(idInDevice: String, name: String?, surname: String?): ((Bitmap?) -> Unit) -> Bitmap? {
    return { callback ->
        if(!PermissionHelper.hasPermission(Manifest.permission.READ_CONTACTS))
            // Without the contacts permission, the placeholder is returned synchronously and the
            // callback is never called.
            BitmapHelper.GeneratePlaceholder(name, surname)
        else {
        ThreadHelper.executeHttp({
            try {
                val projection = arrayOf(
                    BaseColumns._ID,
                    ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID)
                var bitmap: Bitmap? = null
                val cr = AppContext.get().contentResolver
                // "guid:<uuid>.<...>" ids are matched against a UUID of each contact's lookup key,
                // other ids carry the lookup key before their last "." part
                val (lookupKey: String?, guid: String?) =
                    if(idInDevice.startsWith("guid:"))
                        // For "guid:G.K", G is compared with a name-based UUID of each row's
                        // lookup key.
                        idInDevice.split(".").let { it.last() to it.first().split(":").last() }
                    else
                    Pair<String?, String?>(idInDevice.split(".").toMutableList().let { it.removeAt(it.size - 1); it.joinToString(".") }, null)
                val cursor = if(guid != null)
                    // The guid form cannot be filtered in SQL, so every phone row is scanned.
                    cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        projection,
                        null,
                        null,
                        null)
                else
                    cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        projection,
                        ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + "=?",
                        arrayOf(lookupKey),
                        null)
                // A null cursor throws here and falls through to the catch, which yields the
                // placeholder.
                val u = cursor!!.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)
                val u2 = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY)
                while (cursor.moveToNext()) {
                    val contactId = cursor.getLong(u)
                    if (guid != null) {
                        val lookup = cursor.getString(u2)
                        val gg = UUID.nameUUIDFromBytes(lookup.toByteArray()).toString()
                        if (gg != guid)
                            continue
                    }
                    val u1 = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)
                    bitmap = BitmapHelper.getContactBitmapFromURI(AppContext.get(), u1)
                    // Only the first matching contact that has a photo is used; rows without one
                    // are skipped.
                    if (bitmap != null)
                        break
                }
                cursor.close()
                bitmap
            }
            catch (e: Exception){
                e.printStackTrace()
                null
            } ?: BitmapHelper.GeneratePlaceholder(name, surname)
        }, {
            callback(it)
        })
        null
        }
    }
}

fun createUserPhotoGetter(photo: String?, name: String?, surname: String? = null): ((Bitmap?) -> Unit) -> Bitmap? {
    return { callback ->
        if(photo.isNullOrBlank()){
            BitmapHelper.GeneratePlaceholder(name, surname)
        }
        else
            loadByUrl(photo, callback = callback)
    }
}

fun createQr(text: String, size: Int = 300, colorAccent: Int = Color.BLACK, colorBackground: Int = Color.WHITE, border: Int = 1): ((Bitmap?) -> Unit) -> Bitmap? {
    return { callback -> ThreadHelper.executeHttp({
        val helper = Helpers.get(IZxingHelper::class.java)
            // If no IZxingHelper is registered, the callback receives null.
            helper?.encodeAsBitmap(text, size, colorAccent, colorBackground, border)
    },{
            callback(it)
        })
        null
    }
}

// Polls the getter's parent view for the widest visible bitmap, falling back to the profile photo after a few attempts
fun createBitmapFinder(key: String, getter: BitmapPaintGetter): ((Bitmap?) -> Unit) -> Bitmap? {
    // The profile photo getter is built once, when the finder is created, so a later photo change
    // is not seen.
    val profileFunc  = RequestProfile.cacheData?.photo?.let { createUrlGetter(it) }
    return { callback ->
        GlobalScope.launch(Dispatchers.Main) {
            var i = 0
            // The first search runs only after 500 ms, giving the sibling views time to load their
            // bitmaps.
            delay(500)
            while (true) {
                val parentView = getter.parent
                val view = parentView?.get()
                // If the getter has moved to another key or its view has been released, the poll
                // stops with null.
                if (key != getter.lastKey || view == null)
                    callback(null)
                else {
                    val bl = ViewHelper.SearchChildren(BitmapProvider::class.java, view).mapNotNull { v ->
                       v.let { it as BitmapProvider }.takeIf { (it as View).visibility == View.VISIBLE }?.findBitmap()
                    }.maxByOrNull { it.width }
                    if (bl != null)
                        callback(bl)
                    else {
                        i++
                        if (i >= 3 && profileFunc != null) {
                            profileFunc(callback)?.also {
                                callback(it)
                            }
                            return@launch
                        }
                        // Without a profile photo the search gives up after 20 polls (about 10 s).
                        if (i < 20) {
                            delay(500)
                            continue
                        }
                        callback(null)
                    }
                }
                return@launch
            }
        }
        null
    }
}

fun createBlurMaxSideGetter(otherGetter: BitmapPaintGetter, radius: Int, maxSide:Int): ((Bitmap?) -> Unit) -> Bitmap? {
    return { callback ->
        val key1 = otherGetter.lastKey
        var image: Bitmap? = null
        // With no source key, null is returned and the callback is never invoked.
        if(key1!=null){
            // The key combines radius, size limit and source key, so each source gets its own
            // blurred bitmap for each setting.
            val key = "blur2 $radius $maxSide ${otherGetter.lastKey}"
            image= ImageLoader.getBitmapFromMemCache(key)
            if(image==null){
                val initial= otherGetter.bitmap
                if (initial!=null){
                    ThreadHelper.executeHttp({ BlurTransformer.transformToMaxSize(initial, radius,maxSide) },{
                        if(it!=null)
                            ImageLoader.addBitmapToMemoryCache(key, it)
                        callback(it)
                    })
                }
                else
                    callback(null)
            }

        }
        image
    }
}

private fun loadByUrl(url: String, svgScale: Double = 2.0, svgColor: Int? = null, callback: (Bitmap?) -> Unit) : Bitmap? {
    // The ".svg" check is a substring test, so query strings or paths containing ".svg" also take
    // this branch.
    return if(url.contains(".svg")) {
        // The SVG cache key includes scale and tint because one URL renders to different bitmaps
        // for each pair.
        val key = "$url $svgScale $svgColor"
        val b = ImageLoader.getBitmapFromMemCache(key)
        if(b == null) {
            // Glide's own memory cache is skipped because the rendered result is cached under the
            // key built above.
            val builder = ImageLoader.requestManager().`as`(ResourceResult::class.java).skipMemoryCache(true)
            builder.options.set(ResourceHelper.scaleOption, svgScale)
            if (svgColor != null)
                builder.options.set(ResourceHelper.colorOption, svgColor)
            try {
                builder.load(Uri.parse(url))
                    .into(object : CustomTarget<ResourceResult>(){
                        override fun onLoadCleared(placeholder: Drawable?) {
                        }

                        override fun onResourceReady(resource: ResourceResult, transition: Transition<in ResourceResult>?) {
                            ImageLoader.addBitmapToMemoryCache(key, resource.bitmap)
                            callback(resource.bitmap)
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            callback(null)
                        }
                    })
            }
            catch (t: Throwable){
                callback(null)
            }
        }
        b
    }
    else {
        val b = ImageLoader.getBitmapFromMemCache(url)
        if(b == null)
            ImageLoader.Load(FakeImage { callback(it) }, url)
        b
    }
}
