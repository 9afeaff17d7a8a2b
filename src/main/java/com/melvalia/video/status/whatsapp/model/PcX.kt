/*
 * Has the same height, size and width fields as Pc, but is a separate type.
 */
package com.melvalia.video.status.whatsapp.model

data class PcX(
    val height: Int,
    val size: Int,
    val width: Int
)
