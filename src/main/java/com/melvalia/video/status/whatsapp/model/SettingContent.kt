/*
 * Pairs one SettingData payload with a status flag.
 */
package com.melvalia.video.status.whatsapp.model

data class SettingContent(
    val data: SettingData,
    val status: Boolean
)
