/*
 * Three download target kinds, named download, WhatsApp and share-all.
 */
package com.melvalia.video.status.whatsapp.enums

enum class DownloadTypes {
    TYPE_DOWNLOAD, TYPE_WHATSAPP, TYPE_SHARE_ALL
}
