/*
 * Shows a post's files as a horizontal pager with a strip of page points under it and an optional
 * text description drawn below that strip. setFiles, or setData (which first marks the view as a
 * list item), builds a PagerAdapter over the files, sizes the pager from the fitted aspect ratio
 * and restores the last page saved for the same file set. The page listener writes each selection
 * back into the shared mapPositions, keyed by galleryKey. Pages removed by the adapter or by
 * clean() go into the activity's mapViewCache, grouped by view class. onMeasure depends on
 * factorH, isItem and slDescription, so setFiles must run before a meaningful measure.
 */
package com.session.posts.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.text.StaticLayout
import android.view.View
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.core.extensions.getMeasureSpec
import com.session.core.interfaces.ItemAttachLocation
import com.session.core.ui.UIViewPager
import com.session.posts.createView
import com.session.posts.data.DataItemTagGallery
import com.session.posts.getFitAspect
import com.garraria.AbstractActivity
import com.garraria.AppResources
import com.garraria.Dimens
import com.garraria.Logger
import com.garraria.Paints
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

@SuppressLint("ResourceType")
class UIPanelPostGallery(context: Context) : BaseViewItem<DataItemTagGallery>(context) {

    companion object {
        /**
         * Shared by every instance: it maps a galleryKey to the last selected page, so a view
         * rebound to the same files reopens at that page.
         */
        @JvmField
        val mapPositions = hashMapOf<String, Int>()
    }

    /**
     * Stays empty until setFiles joins the src hash codes with "_"; two files with hashes 12 and
     * 34 give "12_34".
     */
    var galleryKey: String = ""
    private var gallery: List<DataPosts.DataPostFile>? = null

    /**
     * Ratio of pager height to screen width; it stays 1.0 until setFiles, so an unbound view
     * measures a square pager area.
     */
    private var factorH = 1.0
    /**
     * Set only by setData and never cleared; it adds a d10 top margin to the pager and d10 to the
     * calculated height.
     */
    private var isItem = false
    @JvmField
    var onPositionChanged: ((index: Int) -> Unit)? = null
    private val uiViewPager = UIViewPager(context).apply {
        pageMargin = Dimens.d0
    }
    /**
     * The same params object is changed and reassigned by every setFiles call.
     */
    private val lp = LPR.create(Dimens.d200).get()
    private val uiPoints =  UIPanelPostGalleryPoints(uiViewPager)
    private var slDescription: StaticLayout? = null

    init {
        setBackgroundColor(-1)
        addView(uiViewPager, lp)
        addView(uiPoints, LPR.create(UIPanelPostGalleryPoints.heightPoints).below(uiViewPager).get())
        uiViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                mapPositions[galleryKey] = position
                onPositionChanged?.invoke(position)
            }
        })
    }

    /**
     * The adapter and callback are dropped first, then every page still attached is moved into the
     * activity's view cache.
     */
    fun clean() {
        onPositionChanged = null
        uiViewPager.adapter = null
        val c = context
        // Detached pages are handed back to the activity's view cache
        var i = 0
        while (i < uiViewPager.childCount) {
            uiViewPager.getChildAt(i)?.also { child ->
                uiViewPager.removeViewAt(i--)
                val cls = child.javaClass
                (c as? AbstractActivity)?.apply {
                    // A set for a view class is created on first use and then reused.
                    val set = (mapViewCache[cls] as? HashSet<Any>)
                        ?: HashSet<Any>().also { mapViewCache[cls] = it }
                    set.add(child)
                }
            }
            i++
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The light block runs from the top of the points strip to the bottom, and the text sits
        // f16 in and f10 below the strip. Drawing happens before super, so children paint over it.
        slDescription?.also {
            Paints.Rect.set(0, uiPoints.top, measuredWidth, measuredHeight)
            canvas.drawRect(Paints.Rect, Paints.FillPaint.apply { color = -0x0A0501 })
            canvas.save()
            canvas.translate(Dimens.f16.toFloat(), (uiPoints.bottom + Dimens.f10).toFloat())
            it.draw(canvas)
            canvas.restore()
        }
        super.dispatchDraw(canvas)
    }

    /**
     * Example: w=1080, factorH=0.75, a 60 px description, not an item → 810 + (60 + d20) +
     * heightPoints.
     */
    fun getCalculatedHeight() = (

            (AppResources.w * factorH)
                    +
                    (slDescription?.height?.plus(Dimens.d20) ?: 0)
                    +
                    UIPanelPostGalleryPoints.heightPoints
                    +
                    if (isItem) Dimens.d10 else 0

            ).toInt()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's height spec is ignored in favour of the calculated height.
        super.onMeasure(widthMeasureSpec, getCalculatedHeight().getMeasureSpec())
    }

    fun setFiles(
        post: DataPost,
        gallery: List<DataPosts.DataPostFile>,
        location: ItemAttachLocation,
        sequence: CharSequence?
    ) {
        this.gallery = gallery
        uiPoints.setGallery(gallery)
        galleryKey = gallery.joinToString("_"){ it.src.orEmpty().hashCode().toString() }
        val aspect = gallery.getFitAspect()
        uiViewPager.setBackgroundColor(-0x0A0501)
        uiViewPager.adapter = object : PagerAdapter() {
            override fun isViewFromObject(view: View, key: Any) = try {
                view == key
            } catch (e: Exception) {
                Logger.send(e)
                false
            }

            // Each page is inserted at child index 0. On failure, a blank View is returned without
            // being added to the container.
            override fun instantiateItem(container: View, position: Int) = try {
                val item = gallery[position]
                val attach = item.createView(container.context)
                attach.setFile(post, item, location, aspect)
                item.title?.also {
                    attach.addDescription(it)
                }
                (attach as View)
                    .also { (container as ViewPager).addView(it, 0) }
            } catch (e: Exception) {
                Logger.send(e)
                View(container.context)
            }

            override fun destroyItem(container: View, position: Int, objectAv: Any) {
                try {
                    // Only pages still attached are removed and cached, so a page that is already
                    // detached is not cached twice.
                    if ((objectAv as View).parent != null) {
                        (container as ViewPager).removeView(objectAv)
                        (container.context as? AbstractActivity)?.also { parent ->
                            val cls = objectAv.javaClass
                            val set = (parent.mapViewCache[cls] as? HashSet<Any>)
                                ?: HashSet<Any>().also { parent.mapViewCache[cls] = it }
                            set.add(objectAv)
                        }
                    }
                } catch (e: Exception) {
                    Logger.send("ErrorPager", e)
                }
            }

            override fun getCount() = gallery.size
        }
        if (isItem)
            lp.topMargin = Dimens.d10
        else
            lp.topMargin = 0
        // Uses the same aspect that becomes factorH, so the pager height and the measured height
        // agree.
        lp.height = (AppResources.w * aspect).toInt()
        uiViewPager.layoutParams = lp

        (mapPositions[galleryKey] ?: 0).also {
            // A saved index outside the new file count is ignored, and the pager is left as the
            // new adapter sets it.
            if ((uiViewPager.adapter?.count ?: 0) > it) {
                uiViewPager.setCurrentItem(it, false)
            }
        }

        // Null or blank text gives no description block and adds nothing to the height.
        slDescription = if (sequence.isNullOrBlank()) null else Paints.GetSL(sequence, (AppResources.w - Dimens.d32).toInt(), "OpenSans-Regular.ttf", 16, 0xFF000000.toInt(),)

        factorH = aspect
    }

    override fun setData(data: DataItemTagGallery) {
        isItem = true
        setFiles(data.post, data.files, ItemAttachLocation.PostGallery, data.title)
    }
}
