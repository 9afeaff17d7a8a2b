/*
 * Row kinds a list can show; DownloadTable.viewType holds one of them.
 */
package com.melvalia.video.status.whatsapp.enums

enum class AdapterItemTypes {
    TYPE_ITEM, TYPE_RELATED_ITEM, TYPE_AD, TYPE_PROMO, TYPE_FEATURE, TYPE_POPULAR, TYPE_PROGRESS, TYPE_RATE, TYPE_SHARE, TYPE_INSTA
}
