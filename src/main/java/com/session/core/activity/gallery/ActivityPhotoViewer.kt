package com.session.core.activity.gallery

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.session.core.Urls
import com.session.core.activity.BaseActivity
import com.session.core.ui.shell.UIShellIconBack
import com.garraria.Dimens
import com.garraria.Display
import com.garraria.Paints
import com.garraria.image.ImageLoader
import com.garraria.image.LoaderImageView

/**
 * Full screen gallery: pages of images over a dimmed screenshot of the screen it was opened
 * from, with the page's description and link under it.
 */
class ActivityPhotoViewer : BaseActivity() {
    companion object {
        private var currentGallery: DataGallery? = null
        private var currentBackground: Bitmap? = null

        /**
         * The gallery to show next and the background behind it (a screenshot, or null).
         */
        @JvmStatic
        fun setCurrentGallery(gallery: DataGallery, background: Bitmap?) {
            currentGallery = gallery
            currentBackground = background
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val gallery = currentGallery
        if (gallery == null || gallery.urls.isEmpty()) {
            finish()
            return
        }
        val root = RelativeLayout(this)
        root.setBackgroundColor(Color.BLACK)
        currentBackground?.let {
            root.background = LayerDrawable(arrayOf(ColorDrawable(Color.BLACK), BitmapDrawable(resources, it).apply { alpha = 60 }))
        }

        val pager = ViewPager(this)
        pager.adapter = object : PagerAdapter() {
            override fun getCount(): Int = gallery.urls.size

            override fun isViewFromObject(view: View, any: Any): Boolean = view == any

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val image = LoaderImageView(container.context)
                ImageLoader.Load(image, gallery.urls[position])
                container.addView(image)
                return image
            }

            override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
                container.removeView(any as View)
            }
        }
        root.addView(pager, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))

        val textDescription = TextView(this).apply {
            gravity = Gravity.CENTER
            Paints.SetText(this, "OpenSans-Regular.ttf", 15, Color.WHITE)
            setPadding(Dimens.d16, Dimens.d10, Dimens.d16, Dimens.d10 + Display.bottomPadding)
            setBackgroundColor(0x88000000.toInt())
        }
        root.addView(textDescription, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        })

        val back = UIShellIconBack(this).apply {
            setOnClickListener { finish() }
        }
        root.addView(back, RelativeLayout.LayoutParams(UIShellIconBack.widthConst, Dimens.d50).apply {
            topMargin = Display.topPadding
        })

        fun showPage(position: Int) {
            val description = gallery.descriptions?.getOrNull(position)
            val link = gallery.links?.getOrNull(position)
            textDescription.text = description ?: ""
            textDescription.visibility = if (description.isNullOrEmpty() && link == null) View.GONE else View.VISIBLE
            textDescription.setOnClickListener(link?.let { l -> View.OnClickListener { Urls.runAnyUrl(this, l) } })
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = showPage(position)
        })
        val start = gallery.index.coerceIn(0, gallery.urls.size - 1)
        pager.currentItem = start
        showPage(start)

        setContentView(root)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) {
            currentGallery = null
            currentBackground = null
        }
    }
}
