// Stand-in for Firebase ML Vision's FirebaseVisionText: recognized text as blocks of lines.
package com.google.firebase.ml.vision.text

import android.graphics.Rect

class FirebaseVisionText internal constructor(val textBlocks: List<TextBlock>) {

    class TextBlock internal constructor(val lines: List<Line>)

    class Line internal constructor(val text: String, val confidence: Float?, val boundingBox: Rect?)
}
