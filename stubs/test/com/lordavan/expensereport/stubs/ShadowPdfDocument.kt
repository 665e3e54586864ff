// Stand-in for the PDF renderer behind android.graphics.pdf.PdfDocument, which has no natives under
// Robolectric: a shadow that draws each page on a bitmap and writes the pages as a real PDF (PDFBox).
// robolectric.properties registers it and sets the native graphics that draw the bitmaps.
package com.lordavan.expensereport.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfDocument
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.ByteArrayOutputStream
import java.io.OutputStream

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private val pages = mutableListOf<Bitmap>()

    /** A page whose canvas draws on a bitmap of the page's size, kept for [writeTo]. */
    @Implementation
    fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page {
        val bitmap = Bitmap.createBitmap(info.pageWidth, info.pageHeight, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        pages.add(bitmap)
        return ReflectionHelpers.callConstructor(
            PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, Canvas(bitmap)),
            ClassParameter.from(PdfDocument.PageInfo::class.java, info),
        )
    }

    @Implementation
    fun finishPage(page: PdfDocument.Page) {}

    @Implementation
    fun writeTo(out: OutputStream) {
        PDDocument().use { pdf ->
            for (bitmap in pages) {
                val png = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
                val page = PDPage(PDRectangle(bitmap.width.toFloat(), bitmap.height.toFloat())).also { pdf.addPage(it) }
                PDPageContentStream(pdf, page).use { it.drawImage(PDImageXObject.createFromByteArray(pdf, png, "page"), 0f, 0f) }
            }
            pdf.save(out)
        }
    }
}
