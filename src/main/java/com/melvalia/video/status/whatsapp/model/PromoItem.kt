/*
 * Wraps a DataBean list with a count, a server time and a status flag.
 */
package com.melvalia.video.status.whatsapp.model

import java.io.Serializable

data class PromoItem(
    val data: ArrayList<DataBean>,
    val count: Int,
    val server_time: Long,
    val status: Boolean
): Serializable
