/*
 * Serializable response holding DataBean items, a status flag, a count and two long timestamps.
 */
package com.melvalia.video.status.whatsapp.model

import java.io.Serializable

class AllContentResponse(
    val data: ArrayList<DataBean>,
    val status: Boolean,
    val count:Int,
    val server_time: Long,
    val date: Long
): Serializable
