/*
 * Is another height, size and width holder, distinct from Pc and PcX, and is not Serializable.
 */
package com.melvalia.video.status.whatsapp.model

data class PcXX(
    val height: Int,
    val size: Int,
    val width: Int
)
