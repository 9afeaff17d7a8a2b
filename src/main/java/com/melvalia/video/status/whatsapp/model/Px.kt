/*
 * Is a Serializable height, size and width triple that matches Original field for field.
 */
package com.melvalia.video.status.whatsapp.model

import java.io.Serializable

data class Px(
    val height: Int,
    val size: Int,
    val width: Int
): Serializable
