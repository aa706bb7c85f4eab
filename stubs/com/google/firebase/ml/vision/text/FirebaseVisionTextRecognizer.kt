// Stand-in for Firebase ML Vision's text recognizer: the stand-in has no OCR, so it finds no text in any image.
package com.google.firebase.ml.vision.text

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ml.vision.common.FirebaseVisionImage

class FirebaseVisionTextRecognizer internal constructor() {
    @Suppress("UNUSED_PARAMETER")
    fun processImage(image: FirebaseVisionImage): Task<FirebaseVisionText> =
        Tasks.forResult(FirebaseVisionText(emptyList()))
}
