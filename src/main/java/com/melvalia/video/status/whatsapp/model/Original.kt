/*
 * Holds a height, size and width triple, and is Serializable so it can go through Java
 * serialization.
 */
package com.melvalia.video.status.whatsapp.model

import java.io.Serializable

data class Original(
    val height: Int,
    val size: Int,
    val width: Int
): Serializable
