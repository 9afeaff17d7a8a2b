/*
 * Wraps a list of DataBean items with a count, a status flag and two times.
 */
package com.melvalia.video.status.whatsapp.model

import java.io.Serializable

data class JsonItem(
    val count: Int,
    val data: ArrayList<DataBean> =  arrayListOf(),
    val date: Long,
    val server_time: Long,
    val status: Boolean
):Serializable
