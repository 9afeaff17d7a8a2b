/*
 * Stores DataBean records in ReactiveAndroid tables, each serialized to pretty-printed JSON with
 * Gson. saveDownload writes one DownloadTable row with the file path and original thumbnail size.
 * toggleLike calls findLike by id, then inserts a LikeTable row if none exists or deletes the one
 * found. Both writers print and swallow any exception, so callers get no failure signal. JvmName
 * exposes these functions to Java as static methods of DbHelper.
 */
@file:JvmName("DbHelper")

package app.status.db

import com.melvalia.video.status.whatsapp.db.DownloadTable
import com.melvalia.video.status.whatsapp.db.LikeTable
import com.melvalia.video.status.whatsapp.model.DataBean
import com.google.gson.GsonBuilder
import com.reactiveandroid.query.Select

fun saveDownload(dataBean: DataBean, filePath: String) {
    try {
        val table = DownloadTable().apply {
            contentId = dataBean.id.toString()
            // generateNonExecutableJson makes Gson prepend a non-executable prefix, so any reader
            // must strip it before parsing contentJson.
            contentJson = GsonBuilder().enableComplexMapKeySerialization().serializeNulls().generateNonExecutableJson()
                    .disableHtmlEscaping().setLenient().setPrettyPrinting().create().toJson(dataBean)
            this.filePath = filePath
            // If video or thumb is null, these calls throw, and the catch skips the save.
            contentWidth = dataBean.video!!.thumb!!.files.original.width
            contentHeight = dataBean.video!!.thumb!!.files.original.height
        }
        table.save()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun findLike(contentId: String): LikeTable? {
    // A null result means no row matched, which is what makes toggleLike insert instead of delete.
    return Select.from(LikeTable::class.java).where("contentId=?", contentId).fetchSingle()
}

fun toggleLike(dataBean: DataBean) {
    try {
        val table = findLike(dataBean.id.toString())
        if (table == null) {
            LikeTable().apply {
                contentId = dataBean.id.toString()
                contentJson = GsonBuilder().enableComplexMapKeySerialization().serializeNulls().generateNonExecutableJson()
                        .disableHtmlEscaping().setLenient().setPrettyPrinting().create().toJson(dataBean)
            }.save()
        } else {
            table.delete()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
