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
import com.garraria.PeriodicService
import com.garraria.image.ImageLoader
import com.garraria.image.ImageUrlFactory
import java.lang.ref.SoftReference
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

class BitmapPaintGetter @JvmOverloads constructor(view: View? = null) {
	@JvmField var lastSlscale = 0.6f
	private val atomic = AtomicBoolean()
	private var getter: ((onload: ((Bitmap?) -> Unit)) -> Bitmap?)? = null
	private var removeImageAfterChangeSrc = true
	private var duration: Int? = null
	private var startAnimation = 0L
	/** Getter whose image is derived from this one; it is invalidated and reset together with it. */
	private var handler: BitmapPaintGetter? = null
	private var cacheField: Bitmap? = null
	private var cacheWeak: SoftReference<Bitmap>? = null
	internal var lastKey: String? = null
		set(value) {
			field = value
		}
	private var customMemoryCache = false

	private fun getCache(): Bitmap? =
		if (useSoftReference) cacheWeak?.get()
		else cacheField

	private fun setCache(value: Bitmap?) {
		if (useSoftReference)
			cacheWeak = value?.let { SoftReference(it) }
		else cacheField = value
		onBitmapSet?.invoke(value)
	}

	private var cacheKey: String? = null

	internal var parent = view?.let { WeakReference(it) }
	private var needTryRequest: (() -> Boolean)? = null
	private var hasAnimationThreshold = true
		set(value) {
			field = value
		}


	/**
	 * Fades linearly over duration; e.g. duration 250, 125 ms elapsed and color 255 give 127. With
	 * no animation set the result is always color.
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

	fun setImage(
		key: String,
		customMemoryCache: Boolean = false,
		needTryRequest: (() -> Boolean)? = null,
		hasAnimationThreshold: Boolean = true,
		creator: BitmapPaintGetter.() -> ((onload: ((Bitmap?) -> Unit)) -> Bitmap?)
	): BitmapPaintGetter {
		// The getter is rebuilt only when the key changes; the same key keeps the current image
		// and any load in flight.
		if (this@BitmapPaintGetter.lastKey != key) {
			reset()
			this@BitmapPaintGetter.lastKey = key
			this@BitmapPaintGetter.customMemoryCache = customMemoryCache
			this@BitmapPaintGetter.getter = creator()
		}
		this@BitmapPaintGetter.hasAnimationThreshold = hasAnimationThreshold
		this@BitmapPaintGetter.needTryRequest = needTryRequest
		val parent = parent?.get()
		// A view that is already dirty will redraw anyway, so it is not invalidated again.
		if (
			parent != null &&
			!parent.isDirty
		) {
			parent.invalidate()
		}
		return this@BitmapPaintGetter
	}

	private fun resetFromParent() {
		if (removeImageAfterChangeSrc) {
			this@BitmapPaintGetter.startAnimation = 0
			this@BitmapPaintGetter.setCache(null)
			this@BitmapPaintGetter.cacheKey = null
		}
		this@BitmapPaintGetter.atomic.set(false)
	}

	init {
		// Registered so the periodic service can release bitmaps of views that are gone.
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

	fun reset() {
		if (removeImageAfterChangeSrc) {
			this.startAnimation = 0
			this.setCache(null)
			this.cacheKey = null
		}
		lastKey = null
		getter = null
		// The derived getter's image comes from this one, so it is cleared too.
		handler?.resetFromParent()
		atomic.set(false)
	}

	val key: String? get() = this.lastKey

	fun getBitmap(): Bitmap? {
		var cache = cacheBitmap
		// Loads only when the cache is empty or holds another key. The atomic flag lets one load
		// run at a time; a result or a reset clears it.
		if ((cache == null || cacheKey != this.lastKey) && getter != null && atomic.compareAndSet(false, true)) {
			val startKey = this@BitmapPaintGetter.lastKey
			val key = startKey ?: ""
			val log = System.currentTimeMillis()

			(
					if (customMemoryCache) null
					else ImageLoader.getBitmapFromMemCache(key)
					)
				?: getter?.invoke {
					it?.takeIf { !it.isRecycled }.let {
						// A result for a key that has since been replaced is dropped, so a slow
						// load never overwrites a newer image.
						if (startKey == this@BitmapPaintGetter.lastKey) {
							atomic.set(false)
							val view = parent?.get()
							if (view != null) {
								if (it != null) {
									// A fade already running is kept if an image was shown before.
									// A load that finished within 50 ms starts at 0, so it appears
									// without fading.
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
								} else {
									// A failed load redraws only when needTryRequest says so. The
									// redraw calls getBitmap again, which retries because the flag
									// is already cleared.
									if (needTryRequest?.invoke() == true) {
										view.invalidate()
									}
								}
							}
						}
					}
				}?.takeIf { !it.isRecycled }?.let {
					// The getter returned a bitmap at once, so it is stored now and the derived
					// getter is asked to redraw.
					this@BitmapPaintGetter.setCache(it)
					this@BitmapPaintGetter.cacheKey = key
					handler?.invalidateParent()
					atomic.set(false)
					cache = it
				}
		}
		if (cache != null) {
			// While the fade is still running, keep invalidating so each frame draws with a higher
			// alpha.
			duration?.takeIf { System.currentTimeMillis() - startAnimation < it }?.let {
				parent?.get()?.invalidate()
			}
		}
		return cache
	}

	/**
	 * A recycled bitmap is dropped from the cache first, so it is not returned.
	 */
	val cacheBitmap: Bitmap? get() = getCache()?.takeIf { it.isRecycled }?.also { setCache(null) }.let { getCache() }

	fun setBitmapFinder(subkey: String): BitmapPaintGetter {
		val key = "bitmapfinder_$subkey"
		return this.setImage(key) {
			createBitmapFinder(key, this)
		}
	}

	fun setBitmap(bitmap: Bitmap) {
		// The key is built from the bitmap's hash code, and the ImageLoader memory cache is
		// bypassed.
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
		val key = "blur_maxside $radius $maxSide $otherGetter"
		// Links the getters so that resetting otherGetter also resets this one.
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
			private var offset = 0
			override fun getTimeout(): Int = 1000
			@SuppressLint("NewApi")
			override fun process() {
				if (allGetters.isNotEmpty()) {
					// Wraps to the start once the previous pass went past the end.
					if (allGetters.size <= this.offset) this.offset = 0
					val sdk = Build.VERSION.SDK_INT
					// Scans at most 150 getters per pass to spread the work over several passes.
					val limit = offset + 150
					// number of getters removed in this pass, keeps the index on the next element
					var shift = 0
					for (i in offset until limit) {
						val index = i + shift
						val getter = allGetters.getOrNull(index)
						if (getter != null) {
							val view = getter.parent?.get()
							val context = view?.context
							val isDestroyed = (context as? BaseActivity)?.isDestroyed == true
							if (view != null && !isDestroyed) {
								if (getter.getCache() != null && getter.lastKey != null) {
									// isAttachedToWindow needs API 19. Older versions treat a view
									// with no UIShell ancestor as detached.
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
							if (view == null || isDestroyed) {
								// Moves offset back for each removal so the next pass does not
								// skip the element that shifted into its place.
								this.offset--
								shift--
								allGetters.removeAt(index)
							}
						} else {
							break
						}
					}

					this.offset += 150
					// Stops when no getters remain; a new getter starts the service again.
					if (allGetters.size == 0) stop()
				}
			}
		}

		private var useSoftReference = true
	}
}
