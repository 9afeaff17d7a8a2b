/*
 * Holds height, size and width as plain integers, with data-class equality and copy.
 */
package com.melvalia.video.status.whatsapp.model

data class Pc(
    val height: Int,
    val size: Int,
    val width: Int
)
