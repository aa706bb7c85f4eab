package com.session.core.utils.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParseException
import com.session.core.utils.ResourceHelper
import java.io.IOException
import java.io.InputStream
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * The app's part of Glide, named in the manifest: loads as ResourceResult (the SVG resources of
 * ResourceHelper) are decoded by SvgResourceDecoder.
 */
@Suppress("DEPRECATION")
class ResourceGlideModule : com.bumptech.glide.module.GlideModule {
    override fun applyOptions(context: Context, builder: GlideBuilder) {}

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        registry.append(InputStream::class.java, ResourceResult::class.java, SvgResourceDecoder())
    }
}

/** Draws an SVG at the load's scale (ResourceHelper.scaleOption) and, when given, its tint (colorOption). */
class SvgResourceDecoder : ResourceDecoder<InputStream, ResourceResult> {
    override fun handles(source: InputStream, options: Options): Boolean = true

    override fun decode(source: InputStream, width: Int, height: Int, options: Options): Resource<ResourceResult> {
        val svg = try {
            SVG.getFromInputStream(source)
        } catch (e: SVGParseException) {
            throw IOException(e)
        }
        val scale = (options.get(ResourceHelper.scaleOption) ?: 2.0).toFloat()
        // drawn at its own size (its width and height, else its view box's), then scaled
        val box = svg.documentViewBox
        if (svg.documentWidth <= 0) svg.documentWidth = box?.width() ?: 0f
        if (svg.documentHeight <= 0) svg.documentHeight = box?.height() ?: 0f
        val bitmap = Bitmap.createBitmap(max(1, (svg.documentWidth * scale).roundToInt()), max(1, (svg.documentHeight * scale).roundToInt()), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.scale(scale, scale)
        svg.renderToCanvas(canvas)
        options.get(ResourceHelper.colorOption)?.let { canvas.drawColor(it, PorterDuff.Mode.SRC_IN) }
        return SimpleResource(ResourceResult(bitmap))
    }
}
