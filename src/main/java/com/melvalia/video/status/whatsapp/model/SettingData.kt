/*
 * Groups optional extras and three DataBean sections, and the constructor sets each to null unless
 * it is given one.
 */
package com.melvalia.video.status.whatsapp.model

data class SettingData(
    val extras: Extras ?= null,
    val rateapp: DataBean ?= null,
    val appshare: DataBean ?= null,
    val updates: DataBean ?= null
)
