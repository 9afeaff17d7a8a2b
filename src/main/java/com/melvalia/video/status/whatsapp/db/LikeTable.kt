/*
 * ReActiveAndroid model for tbl_likes in StatusDatabase, one row per liked content id plus its
 * JSON. The migration fills it with ids and an empty JSON string.
 */
package com.melvalia.video.status.whatsapp.db

import app.status.db.StatusDatabase
import com.reactiveandroid.Model
import com.reactiveandroid.annotation.Column
import com.reactiveandroid.annotation.ConflictAction
import com.reactiveandroid.annotation.PrimaryKey
import com.reactiveandroid.annotation.Table
import java.io.Serializable

@Table(database = StatusDatabase::class, name = "tbl_likes")
class LikeTable : Model, Serializable {
    constructor()

    @PrimaryKey
    val id: Long = -1L

    /**
     * A null contentId makes the write fail.
     */
    @Column(name = "contentId", onNullConflict = ConflictAction.FAIL)
    var contentId: String = ""

    @Column(name = "contentJson")
    var contentJson: String = ""
}
