/*
 * Holds one record of named settings with featured, sort and status fields, plus optional links
 * and ids.
 */
package com.melvalia.video.status.whatsapp.model

data class Extras(
    val ads: String?=null,
    val created_at: String,
    val deleted_at: Any,
    val featured: Int,
    val featured_at: Any,
    val feedback_mail: String?=null,
    val id: Int,
    val insta_id: String?=null,
    val name: String,
    val policy_url: String?=null,
    val purchase_policy_url: String?=null,
    val sort: Int,
    val status: Int,
    val updated_at: String
)
