/*
 * ReActiveAndroid model for the tbl_downloads table in StatusDatabase. Each row holds a content
 * id, file path, width, height and raw JSON. viewType has no @Column annotation and sits beside
 * these fields to tag the object with a list row kind.
 */
package com.melvalia.video.status.whatsapp.db

import app.status.db.StatusDatabase
import com.melvalia.video.status.whatsapp.enums.AdapterItemTypes
import com.reactiveandroid.Model
import com.reactiveandroid.annotation.Column
import com.reactiveandroid.annotation.ConflictAction
import com.reactiveandroid.annotation.PrimaryKey
import com.reactiveandroid.annotation.Table
import java.io.Serializable

@Table(database = StatusDatabase::class, name = "tbl_downloads")
class DownloadTable : Model, Serializable {
    // Always creates an ad entry, whatever type is passed
    constructor(viewType: AdapterItemTypes) : super() {
        this.viewType = AdapterItemTypes.TYPE_AD
    }

    /**
     * The no-argument constructor keeps viewType at its TYPE_ITEM default.
     */
    constructor()

    @PrimaryKey
    val id: Long = -1L

    /**
     * A null contentId makes the write fail instead of storing a null; the empty-string default
     * keeps a fresh object non-null.
     */
    @Column(name = "contentId", onNullConflict = ConflictAction.FAIL)
    var contentId: String = ""

    @Column(name = "filePath")
    var filePath: String = ""

    @Column(name = "contentWidth")
    var contentWidth: Int = 0

    @Column(name = "contentHeight")
    var contentHeight: Int = 0

    @Column(name = "contentJson")
    var contentJson: String = ""

    var viewType: AdapterItemTypes = AdapterItemTypes.TYPE_ITEM
}
