// Stand-in for ML Kit text recognition, which needs Google's on-device OCR: it hands the image on to
// Tesseract (tess4j, Debian's tesseract-ocr and tesseract-ocr-eng) and returns the text it reads.
package com.google.mlkit.vision.text

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor
import net.sourceforge.tess4j.Tesseract
import javax.imageio.ImageIO

object TextRecognition {
    @JvmStatic
    fun getClient(options: TextRecognizerOptions) = TextRecognizer()
}

class TextRecognizer internal constructor() : java.io.Closeable {
    /** Tesseract frees its engine after each read, so nothing is held. */
    override fun close() {}

    /** Reads the image's text off the calling thread. */
    fun process(image: InputImage): Task<Text> = Tasks.call(Dispatchers.IO.asExecutor()) {
        val tesseract = Tesseract().apply { setDatapath("/usr/share/tesseract-ocr/5/tessdata"); setLanguage("eng") }
        Text(tesseract.doOCR(ImageIO.read(image.bytes.inputStream())))
    }
}

class Text(val text: String)
