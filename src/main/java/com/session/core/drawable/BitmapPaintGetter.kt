/*
 * Loads bitmaps for a view to draw, from URLs, SVG resources, Base64 text, contacts, QR text, text
 * layouts or a blurred copy of another getter, and caches each one under a key. A setX method
 * builds a key and passes a creator to setImage, which installs a new loader only when the key
 * changes. The view's draw code then calls getBitmap. It returns the cached bitmap, or starts a
 * single load; when that load's callback arrives while its key is still current, the result is
 * stored and the view is invalidated. The top-level createX functions build these loaders: each
 * returns a bitmap at once when one is ready, otherwise null with the result delivered later
 * through the callback. A companion service periodically drops bitmaps held for detached views and
 * unregisters getters whose view or activity is gone.
 */
package com.session.core.drawable

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Build
import android.text.StaticLayout
import android.view.View
import com.session.core.activity.BaseActivity
import com.session.core.ui.UIShell
import com.session.core.utils.BitmapHelper
import com.session.core.utils.ResourceHelper
import com.session.core.utils.ViewHelper
import com.garraria.FormHashCalculator
import com.garraria.IntervalService as PeriodicService
import com.garraria.image.ImageLoader
import com.garraria.image.ImageUrls as ImageUrlFactory
import java.lang.ref.SoftReference
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import android.Manifest
import android.content.ContentUris
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.BaseColumns
import android.provider.ContactsContract
import android.text.Layout
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.session.core.api.RequestProfile
import com.session.core.extensions.getMaxLineWidth
import com.session.core.interfaces.IZxingHelper
import com.session.core.utils.PermissionHelper
import com.session.core.utils.glide.ResourceResult
import com.garraria.AppContext
import com.garraria.Dimens
import com.garraria.ThreadHelper
import com.garraria.blur.BlurTransformer
import com.garraria.image.BitmapProvider
import com.garraria.image.FakeImage
import com.garraria.io.Base64
import com.garraria.modules.Helpers
import java.util.UUID
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The view is held only weakly, so a getter never keeps its view alive; each instance registers
 * itself with the companion service on creation.
 */
class BitmapPaintGetter @JvmOverloads constructor(view: View? = null) {
	/**
	 * Holds the scale last passed to setStaticLayout.
	 */
	@JvmField var lastSlscale = 0.6f
	/**
	 * True while a load started by getBitmap is pending, so repeated draws do not start duplicate
	 * loads; reset and a matching callback clear it.
	 */
	private val atomic = AtomicBoolean()
	/**
	 * Loader for the current key. It returns a bitmap at once if it has one, or calls onload later
	 * with the result or null.
	 */
	private var getter: ((onload: ((Bitmap?) -> Unit)) -> Bitmap?)? = null
	/**
	 * When false, reset keeps the old bitmap on screen until the new source delivers one.
	 */
	private var removeImageAfterChangeSrc = true
	/**
	 * Fade-in length used by getAnimationAlpha; null disables the fade.
	 */
	private var duration: Int? = null
	/**
	 * Time the current bitmap arrived. A value of 0 makes any fade already finished.
	 */
	private var startAnimation = 0L
	/** Getter whose image is derived from this one; it is invalidated and reset together with it. */
	private var handler: BitmapPaintGetter? = null
	/**
	 * Strong holder, used only when useSoftReference is false.
	 */
	private var cacheField: Bitmap? = null
	/**
	 * Soft holder, so the garbage collector may drop the bitmap under memory pressure; getBitmap
	 * then loads it again.
	 */
	private var cacheWeak: SoftReference<Bitmap>? = null
	internal var lastKey: String? = null
		set(value) {
			field = value
		}
	/**
	 * When true, getBitmap neither reads nor writes ImageLoader's memory cache under lastKey, and
	 * the loader does its own caching.
	 */
	private var customMemoryCache = false

	private fun getCache(): Bitmap? =
		if (useSoftReference) cacheWeak?.get()
		else cacheField

	/**
	 * Every store, including a clear to null, is reported through onBitmapSet.
	 */
	private fun setCache(value: Bitmap?) {
		if (useSoftReference)
			cacheWeak = value?.let { SoftReference(it) }
		else cacheField = value
		onBitmapSet?.invoke(value)
	}

	/**
	 * Key the cached bitmap was loaded for. It can differ from lastKey after a source change when
	 * removeImageAfterChangeSrc is false.
	 */
	private var cacheKey: String? = null

	internal var parent = view?.let { WeakReference(it) }
	/**
	 * Called when a load delivers null. Returning true invalidates the view, so the next draw
	 * retries the load.
	 */
	private var needTryRequest: (() -> Boolean)? = null
	/**
	 * When true, a bitmap arriving within 50 ms of the request is shown without a fade.
	 */
	private var hasAnimationThreshold = true
		set(value) {
			field = value
		}


	/**
	 * Scales color linearly over the fade. For example, with duration 250, 100 ms elapsed and
	 * color 0xFF (255), the result is 100*255/250 = 102; after 250 ms it is 255.
	 */
	fun getAnimationAlpha(color: Int = 0xFF): Int =
		duration?.let {
			val delta = System.currentTimeMillis() - startAnimation
			if (delta < it) {
				minOf((delta * color / it).toInt(), color)
			} else color
		} ?: color

	private fun invalidateParent() {
		parent?.get()?.invalidate()
	}

	/**
	 * Only a changed key discards the old state and builds a new loader through creator, so
	 * calling this on every bind with the same key keeps the cached bitmap. The flags and
	 * needTryRequest are replaced on every call.
	 */
	fun setImage(
		key: String,
		customMemoryCache: Boolean = false,
		needTryRequest: (() -> Boolean)? = null,
		hasAnimationThreshold: Boolean = true,
		creator: BitmapPaintGetter.() -> ((onload: ((Bitmap?) -> Unit)) -> Bitmap?)
	): BitmapPaintGetter {
		if (this@BitmapPaintGetter.lastKey != key) {
			reset()
			this@BitmapPaintGetter.lastKey = key
			this@BitmapPaintGetter.customMemoryCache = customMemoryCache
			this@BitmapPaintGetter.getter = creator()
		}
		this@BitmapPaintGetter.hasAnimationThreshold = hasAnimationThreshold
		this@BitmapPaintGetter.needTryRequest = needTryRequest
		val parent = parent?.get()
		// The view is invalidated only when it is not already dirty, which avoids redundant
		// invalidations.
		if (
			parent != null &&
			!parent.isDirty
		) {
			parent.invalidate()
		}
		return this@BitmapPaintGetter
	}

	/**
	 * Called by the source getter of a blur chain. It clears the image but keeps the key and
	 * loader, so the next draw rebuilds the image from the new source.
	 */
	private fun resetFromParent() {
		if (removeImageAfterChangeSrc) {
			this@BitmapPaintGetter.startAnimation = 0
			this@BitmapPaintGetter.setCache(null)
			this@BitmapPaintGetter.cacheKey = null
		}
		this@BitmapPaintGetter.atomic.set(false)
	}

	/**
	 * Starts the shared cleanup service the first time a getter is created.
	 */
	init {
		allGetters += this
		if (!service.isStarted) {
			service.startDelayed()
		}
	}

	fun destroy() {
		this.reset()
		this.parent = null
	}

	fun setAnimation(duration: Int = 250): BitmapPaintGetter {
		this.duration = duration
		return this
	}

	fun setNoAnimation(): BitmapPaintGetter {
		this.duration = null
		return this
	}

	fun setRemoveImageAfterChangeSrc(removeImageAfterChangeSrc: Boolean): BitmapPaintGetter {
		this.removeImageAfterChangeSrc = removeImageAfterChangeSrc
		return this
	}

	/**
	 * Also resets the dependent getter set by setBlurMaxSide, so a blurred copy never outlives its
	 * source image.
	 */
	fun reset() {
		if (removeImageAfterChangeSrc) {
			this.startAnimation = 0
			this.setCache(null)
			this.cacheKey = null
		}
		lastKey = null
		getter = null
		handler?.resetFromParent()
		atomic.set(false)
	}

	val key: String? get() = this.lastKey

	/**
	 * Starts a load only when the cache is empty or stale, a loader exists, and no load is
	 * pending. The ImageLoader memory cache is tried first unless customMemoryCache is set. A
	 * bitmap returned at once is stored immediately; otherwise the flag stays set until the
	 * callback arrives.
	 */
	fun getBitmap(): Bitmap? {
		var cache = cacheBitmap
		if ((cache == null || cacheKey != this.lastKey) && getter != null && atomic.compareAndSet(false, true)) {
			// Captured so a callback arriving after a key change is ignored rather than stored
			// under the new key.
			val startKey = this@BitmapPaintGetter.lastKey
			val key = startKey ?: ""
			val log = System.currentTimeMillis()

			(
					if (customMemoryCache) null
					else ImageLoader.getBitmapFromMemCache(key)
					)
				?: getter?.invoke {
					// A recycled bitmap is treated like a failed load.
					it?.takeIf { !it.isRecycled }.let {
						if (startKey == this@BitmapPaintGetter.lastKey) {
							atomic.set(false)
							val view = parent?.get()
							if (view != null) {
								if (it != null) {
									// A replacement for an image already on screen keeps the old
									// start time, so it does not fade again. A fresh image fades
									// from its arrival, unless the threshold applies and it came
									// within 50 ms.
									this@BitmapPaintGetter.startAnimation = if (getCache() != null) this@BitmapPaintGetter.startAnimation
									else System.currentTimeMillis().let { time ->
										if (hasAnimationThreshold && time - log <= 50) 0
										else time
									}

									this@BitmapPaintGetter.setCache(it)
									this@BitmapPaintGetter.cacheKey = startKey
									if (!customMemoryCache) {
										ImageLoader.addBitmapToMemoryCache(key, it)
									}
									view.invalidate()
									handler?.invalidateParent()
								} else {
									if (needTryRequest?.invoke() == true) {
										view.invalidate()
									}
								}
							}
						}
					}
				}?.takeIf { !it.isRecycled }?.let {
					this@BitmapPaintGetter.setCache(it)
					this@BitmapPaintGetter.cacheKey = key
					handler?.invalidateParent()
					atomic.set(false)
					cache = it
				}
		}
		// While a fade is in progress, each draw requests another frame until the duration has
		// passed.
		if (cache != null) {
			duration?.takeIf { System.currentTimeMillis() - startAnimation < it }?.let {
				parent?.get()?.invalidate()
			}
		}
		return cache
	}

	/** The property form of getBitmap(). */
	val bitmap: Bitmap?
		@JvmName("bitmap") get() = getBitmap()

	/**
	 * A recycled cached bitmap is cleared first, so callers never receive a recycled bitmap.
	 */
	val cacheBitmap: Bitmap? get() = getCache()?.takeIf { it.isRecycled }?.also { setCache(null) }.let { getCache() }

	fun setBitmapFinder(subkey: String): BitmapPaintGetter {
		// The prefix keeps finder keys apart from other sources that share this getter's keyspace.
		val key = "bitmapfinder_$subkey"
		return this.setImage(key) {
			createBitmapFinder(key, this)
		}
	}

	fun setBitmap(bitmap: Bitmap) {
		// The key comes from the bitmap's hash, and the memory cache is bypassed so this bitmap is
		// not published to ImageLoader.
		this.setImage("bitmap_${bitmap.hashCode()}", true) {
			{ bitmap }
		}
	}

	fun setUrl(source: String, svgScale: Double = 2.0, svgColor: Int? = null) =
		this.setImage(key = source, true, needTryRequest = null) {
			createUrlGetter(source, svgScale, svgColor)
		}

	fun setUserPhoto(source: String?, name: String?, surname: String? = null) =
		this.setImage(key = "user $source $name $surname", true) {
			createUserPhotoGetter(source, name, surname)
		}

	var onBitmapSet: ((Bitmap?) -> Unit)? = null

	fun setStaticLayout(source: StaticLayout, slscale: Float = 0.7f): BitmapPaintGetter {
		this.lastSlscale = slscale
		// This key has the same format as the one StaticLayout.createBitmap caches under, so
		// getBitmap's memory-cache lookup finds layouts rendered earlier.
		val key = "staticlayout_" + FormHashCalculator.Get(source.text, source.paint.color) + '_' + slscale
		return setImage(key) {
			createStaticLayoutGetter(source, slscale)
		}
	}

	fun setPlaceholder(name: String): BitmapPaintGetter {
		val key = BitmapHelper.getPlaceholder(name)
		return this.setImage(key) {
			createUrlGetter(key)
		}
	}

	fun setBase64(text: String): BitmapPaintGetter {
		val key = text
		return this.setImage(key) {
			createBase64(key)
		}
	}

	fun setResource(
		source: String,
		svgScale: Double,
		svgColor: Int?
	): BitmapPaintGetter {
		// The svgScale and svgColor are part of the key, so the same resource at different scales
		// or colours is cached separately.
		val key = ResourceHelper.getBitmapKey(source, svgScale, svgColor)
		return this.setImage(key, true) {
			createResourceGetter(source, svgScale, svgColor)
		}
	}

	fun setResource(
		source: String,
		svgScale: Float = 2f,
		svgColor: Int? = null
	) =
		this.setResource(source, svgScale.toDouble(), svgColor)

	fun setResource(
		source: String,
		svgScale: Int,
		svgColor: Int? = null
	) =
		this.setResource(source, svgScale.toDouble(), svgColor)

	fun setContactId(
		idInDevice: String,
		name: String?,
		surname: String? = null
	): BitmapPaintGetter {
		// The name parts are included because the fallback placeholder is generated from them.
		val key = "contact_${idInDevice} ${name} ${surname}"
		return this.setImage(key) {
			createContactImage(idInDevice, name, surname)
		}
	}

	fun setBlurMaxSide(
		otherGetter: BitmapPaintGetter,
		radius: Int = 5,
		maxSide: Int = 250
	): BitmapPaintGetter {
		// The source getter's toString is part of the key, so blurs of different source instances
		// do not share a key.
		val key = "blur_maxside $radius $maxSide $otherGetter"
		// Links the source getter to this one: resetting the source resets this image, and loading
		// the source invalidates this getter's view.
		otherGetter.handler = this
		return this.setImage(key, customMemoryCache = true, hasAnimationThreshold = false) {
			createBlurMaxSideGetter(otherGetter, radius, maxSide)
		}
	}

	fun setQr(
		text: String,
		size: Int = 300,
		colorAccent: Int = 0xFF000000.toInt(),
		colorBackground: Int = 0xFFFFFFFF.toInt(),
		border: Int = 1
	): BitmapPaintGetter {
		val key = "qr $text $size $colorAccent $colorBackground $border"
		return this.setImage(key) {
			createQr(text, size, colorAccent, colorBackground, border)
		}
	}

	fun setUrlsPair(source: String, orSource: String): BitmapPaintGetter {
		val key = "pair $source $orSource"
		return this.setImage(
			key = key,
			customMemoryCache = true,
			needTryRequest = { !ImageLoader.isNotFound(source) || !ImageLoader.isNotFound(orSource) }) {
			createUrlGetter2(source, orSource)
		}
	}

	fun setUrlResized(
		url: String,
		width: Int,
		height: Int,
		thumbnail: Boolean
	): BitmapPaintGetter {
		val key = ImageUrlFactory.createImageUrl(
			url,
			width,
			height,
			thumbnail
		)

		return this.setImage(
			key = key,
			customMemoryCache = true,
			needTryRequest = null
		) {
			createUrlGetter(key)
		}
	}

	companion object {
		private val allGetters = mutableListOf<BitmapPaintGetter>()

		/** Periodically drops cached bitmaps of detached views and forgets getters whose view is gone. */
		private val service = object : PeriodicService() {
			// Start index of the next batch of up to 150 getters. It wraps to 0 once it passes the
			// end of the list.
			private var offset = 0
			override fun getTimeout(): Int = 1000
			@SuppressLint("NewApi")
			override fun process() {
				if (allGetters.isNotEmpty()) {
					if (allGetters.size <= this.offset) this.offset = 0
					val sdk = Build.VERSION.SDK_INT
					// At most 150 getters are examined per pass, which spreads the work over
					// several passes when many getters exist.
					val limit = offset + 150
					// number of getters removed in this pass, keeps the index on the next element
					var shift = 0
					for (i in offset until limit) {
						// Each removal shifts later elements left, so shift moves the index back
						// by one to reach the next getter.
						val index = i + shift
						val getter = allGetters.getOrNull(index)
						if (getter != null) {
							val view = getter.parent?.get()
							val context = view?.context
							val isDestroyed = (context as? BaseActivity)?.isDestroyed == true
							if (view != null && !isDestroyed) {
								if (getter.getCache() != null && getter.lastKey != null) {
									// On API 19 and above, being detached from a window releases
									// the bitmap. Below that, the view must have no UIShell
									// ancestor and not be one itself.
									if (sdk >= 19 && !view.isAttachedToWindow) {
										getter.setCache(null)
									} else if (
										sdk < 19 &&
										view !is UIShell &&
										ViewHelper.SearchParent(
											UIShell::class.java,
											view
										) == null
									) {
										getter.setCache(null)
									}
								}
							} else {
								getter.setCache(null)
							}
							// Getters whose view was collected or whose activity is destroyed are
							// removed from the list. Lowering offset cancels out the fixed += 150
							// below.
							if (view == null || isDestroyed) {
								this.offset--
								shift--
								allGetters.removeAt(index)
							}
						} else {
							// A null entry means the end of the list was passed.
							break
						}
					}

					this.offset += 150
					// The service stops itself when no getters remain; the next getter's init
					// starts it again.
					if (allGetters.size == 0) stop()
				}
			}
		}

		/**
		 * Selects the soft holder for every getter.
		 */
		private var useSoftReference = true
	}
}

fun createUrlGetter(source: String, svgScale: Double = 2.0, svgColor: Int? = null): ((Bitmap?) -> Unit) -> Bitmap? {
    return { callback -> loadByUrl(source, svgScale, svgColor, callback) }
}

/**
 * Decodes on a background task and always returns null at once. An undecodable string yields a
 * null bitmap in the callback.
 */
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

/**
 * Uses source unless ImageLoader has marked it not found, in which case it uses source2. When both
 * are marked not found, it reports null at once without loading.
 */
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

/**
 * Returns the widest bitmap among visible BitmapProvider children of this view, or null if none is
 * found.
 */
fun BitmapProvider.findMore() : Bitmap? {
    return ViewHelper.SearchChildren(BitmapProvider::class.java, this as View)
        .map { it.takeIf { (it as View).visibility == View.VISIBLE }?.findBitmap() }
        .filterNotNull()
        .maxByOrNull { it.width }
}

/**
 * Results are memory-cached under the same key format as setStaticLayout. The bitmap is at least
 * Dimens.d1 on each side, so empty text still yields a valid bitmap.
 */
fun StaticLayout.createBitmap(scale: Float) : Bitmap {
    val key = "staticlayout_${FormHashCalculator.Get(text, paint.color)}_$scale"
    var b = ImageLoader.getBitmapFromMemCache(key)
    if(b == null) {
        val w = width
        val maxW = getMaxLineWidth()
        val bitmap = Bitmap.createBitmap(max((maxW * scale).toInt(),Dimens.d1), max((height * scale).toInt(),Dimens.d1), Bitmap.Config.ARGB_8888)
        b = bitmap
        val canvas = Canvas(bitmap)
        canvas.scale(scale, scale)
        // The bitmap is only as wide as the widest line, so a right-aligned or centred layout is
        // shifted left. For example, with width 300 and maxW 200, ALIGN_OPPOSITE gives left = -100
        // and ALIGN_CENTER gives -50. The canvas is already scaled, so these values are in layout
        // units.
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
                        // For example, "guid:abc.xyz" gives lookupKey "xyz" and guid "abc", while
                        // "a.b.c" gives lookupKey "a.b" and no guid.
                        idInDevice.split(".").let { it.last() to it.first().split(":").last() }
                    else
                    Pair<String?, String?>(idInDevice.split(".").toMutableList().let { it.removeAt(it.size - 1); it.joinToString(".") }, null)
                // The guid form must scan every phone row, because the match is on a UUID derived
                // from each lookup key; the other form filters on LOOKUP_KEY in the query.
                val cursor = if(guid != null)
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
                // A null cursor throws here; the catch below then turns it into the placeholder.
                val contactIdColumn = cursor!!.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)
                try {
                val lookupKeyColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY)
                while (cursor.moveToNext()) {
                    val contactId = cursor.getLong(contactIdColumn)
                    if (guid != null) {
                        val lookup = cursor.getString(lookupKeyColumn)
                        // The type-3 (name-based) UUID of the lookup key's bytes is compared with
                        // the id's guid part.
                        val lookupGuid = UUID.nameUUIDFromBytes(lookup.toByteArray()).toString()
                        if (lookupGuid != guid)
                            continue
                    }
                    val contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)
                    bitmap = BitmapHelper.getContactBitmapFromURI(AppContext.get(), contactUri)
                    if (bitmap != null)
                        break
                }
                } finally {
                    cursor.close()
                }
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
        // If no IZxingHelper is registered, the callback receives null.
        val helper = Helpers.get(IZxingHelper::class.java)
            helper?.encodeAsBitmap(text, size, colorAccent, colorBackground, border)
    },{
            callback(it)
        })
        null
    }
}

// Polls the getter's parent view for the widest visible bitmap, falling back to the profile photo after a few attempts
fun createBitmapFinder(key: String, getter: BitmapPaintGetter): ((Bitmap?) -> Unit) -> Bitmap? {
    // The profile photo URL is read once, when the finder is created, not on each attempt.
    val profileFunc  = RequestProfile.cacheData?.photo?.let { createUrlGetter(it) }
    return { callback ->
        GlobalScope.launch(Dispatchers.Main) {
            var i = 0
            delay(500)
            while (true) {
                val parentView = getter.parent
                val view = parentView?.get()
                if (key != getter.lastKey || view == null)
                    callback(null)
                else {
                    val largestBitmap = ViewHelper.SearchChildren(BitmapProvider::class.java, view).mapNotNull { v ->
                       v.let { it as BitmapProvider }.takeIf { (it as View).visibility == View.VISIBLE }?.findBitmap()
                    }.maxByOrNull { it.width }
                    if (largestBitmap != null)
                        callback(largestBitmap)
                    else {
                        i++
                        if (i >= 3 && profileFunc != null) {
                            // loadByUrl returns a cached bitmap at once, passed on here; otherwise
                            // it calls the callback itself when loading finishes.
                            profileFunc(callback)?.also {
                                callback(it)
                            }
                            return@launch
                        }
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
        if(key1!=null){
            // The blurred result is cached under the source's key, so getters that blur the same
            // source with the same parameters share one result.
            val key = "blur2 $radius $maxSide ${otherGetter.lastKey}"
            image= ImageLoader.getBitmapFromMemCache(key)
            if(image==null){
                // Reading the source's bitmap may start its load. A null here reports null; the
                // blur is retried when the source finishes and invalidates this view.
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
    // Any URL containing ".svg" goes through a Glide request that renders at svgScale, tinted with
    // svgColor if one is given. Glide's memory cache is skipped in favour of ImageLoader's, keyed
    // by URL, scale and colour.
    return if(url.contains(".svg")) {
        val key = "$url $svgScale $svgColor"
        val b = ImageLoader.getBitmapFromMemCache(key)
        if(b == null) {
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
        // Other URLs are cached under the bare URL, and a miss starts an asynchronous
        // ImageLoader.Load. Both branches return the cached bitmap or null.
        val b = ImageLoader.getBitmapFromMemCache(url)
        if(b == null)
            ImageLoader.Load(FakeImage { callback(it) }, url)
        b
    }
}
