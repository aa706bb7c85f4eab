/*
 * Reads a price from a bitmap with Firebase on-device text recognition. analyzeBitmap keeps only
 * single-line text blocks that look like a positive number, scores each kept line by its glyph
 * size, and passes the value from the largest line to the callback. On load it registers itself as
 * the IFirebaseMLHelper.
 */
package com.session.firebase_my

import android.graphics.Bitmap

import androidx.annotation.Keep

import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.firebase.ml.vision.text.FirebaseVisionText
import com.session.core.components.ICoreModuleLoader
import com.session.core.interfaces.IFirebaseMLHelper
import com.garraria.Logger
import com.garraria.modules.Helpers

@Keep
class ModuleLoader : ICoreModuleLoader(), IFirebaseMLHelper {
    override val name: String get() = "FirebaseMl"

    /**
     * Normalises OCR number text: o/O become 0, spaces are removed, commas become dots, then a dot
     * followed by three digits is treated as a thousands separator and dropped, e.g. "1.250,00"
     * becomes "1.250.00" and then "1250.00".
     */
    private fun cleanPriceText(text: String): String {
        return text
            .replace(Regex("[oO]"), "0")
            .replace(" ", "")
            .replace(",", ".")
            .replace(Regex("\\.(\\d\\d\\d)"), "$1")
    }

    override fun analyzeBitmap(bitmap: Bitmap, callback: (value: Double?) -> Unit) {
        val fimage = FirebaseVisionImage.fromBitmap(bitmap)
        val detector = FirebaseVision.getInstance().onDeviceTextRecognizer
        detector.processImage(fimage).addOnCompleteListener {
            var res: Double? = null
            var valres = 0.0
            val sizes = ArrayList<Double>()
            val confidences = ArrayList<Float>()
            var vals = ArrayList<FirebaseVisionText.Line>()

            var value = if (it.isSuccessful) {
                val result: FirebaseVisionText? = it.result
                // Yields one parsed price per accepted line; sizes gets an entry at the same time
                // as each value, so value[i] and sizes[i] refer to the same line.
                result?.textBlocks?.mapNotNull {
                    if (it.lines.size == 1) {
                        val line = it.lines[0]
                        val text = line.text
                        val tfind = Regex("\\d[0-9., oO]*\\d").find(text)
                        val tres = tfind?.value
                        val lenText = text.length
                        // Rejects lines with '-' or '/' and lines where the matched number is more
                        // than four characters shorter than the whole line: "$ 12.99" (7 vs 5)
                        // passes, "Price 12.99 USD" (15 vs 5) does not.
                        if (tres != null && !text.contains("-") && !text.contains("/") && tfind != null && lenText - 4 <= tres.length) {
                            val tval = cleanPriceText(tres).toDoubleOrNull()
                            if (tval != null && tval > 0.0) {
                                vals.add(line)
                                val valk = (line.confidence ?: 0.0f)
                                confidences.add(valk)
                                // squared average character width plus squared line height
                                var vals = (line.boundingBox?.width()?.toDouble() ?: 0.0) / (line.text).length
                                var valh = line.boundingBox?.height()?.toDouble() ?: 0.0
                                vals = vals * vals + valh * valh
                                sizes.add(vals)
                                return@mapNotNull tval
                            }
                            return@mapNotNull null
                        }
                        return@mapNotNull null
                    } else
                        return@mapNotNull null
                }
            } else null


            // the price printed in the largest glyphs wins
            var i = 0
            // Strict > keeps the earliest line on ties, and since valres starts at 0 a line
            // scoring 0 is never picked; res stays null if nothing qualifies.
            for (it in sizes) {
                if (it > valres) {
                    res = value?.getOrNull(i)
                    valres = it
                }
                i++
            }

            // A failed task does not call back here; the failure listener below reports null
            // instead.
            if (it.isSuccessful || it.isCanceled) callback(res)

        }.addOnFailureListener {
            Logger.send("ErrorFirebaseML", it)
            callback(null)
        }
    }

    override fun onLoad() {
        super.onLoad()

        Helpers.register("com.session.core.interfaces.IFirebaseMLHelper", this)
    }
}
