/*
 * Describes a stored image file with its size variants.
 */
package com.melvalia.video.status.whatsapp.model

import java.io.Serializable

data class Image(
    val files: Files,
    val thumb: com.melvalia.video.status.whatsapp.model.Image?,
    val folder_path: String,
    val mimetype: String,
    val name: String,
    val size: Long
):Serializable
