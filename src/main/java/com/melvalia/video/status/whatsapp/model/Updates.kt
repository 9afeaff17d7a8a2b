/*
 * Immutable update record with generated equals and copy; deleted_at, featured_at and link accept
 * any non-null value.
 */
package com.melvalia.video.status.whatsapp.model

data class Updates(
    val app_ver: String,
    val created_at: String,
    val deleted_at: Any,
    val featured: Int,
    val featured_at: Any,
    val force: Int,
    val id: Int,
    val link: Any,
    val name: String,
    val sort: Int,
    val status: Int,
    val updated_at: String
)
