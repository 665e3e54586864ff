package com.lordavan.expensereport

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher

/** Opens the system image picker (receipt photo from the gallery). */
internal class OpenGalleryAction(
    private val galleryLauncher: ManagedActivityResultLauncher<String, Uri?>,
) : () -> Unit {
    /**
     * The MIME filter limits the picker to any image type, such as JPEG or PNG.
     */
    override fun invoke() { galleryLauncher.launch("image/*") }
}
