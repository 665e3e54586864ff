// Stand-in for ML Kit's InputImage, which needs Google's on-device OCR: it holds the image's bytes.
package com.google.mlkit.vision.common

import android.content.Context
import android.net.Uri

class InputImage private constructor(val bytes: ByteArray) {
    companion object {
        /** Reads the image at [uri] through the context's ContentResolver. */
        @JvmStatic
        fun fromFilePath(context: Context, uri: Uri) =
            InputImage(context.contentResolver.openInputStream(uri)!!.use { it.readBytes() })
    }
}
