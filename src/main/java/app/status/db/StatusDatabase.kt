/*
 * Declares the ReactiveAndroid database by name, at schema version 1.
 */
package app.status.db

import com.reactiveandroid.annotation.Database

@Database(name = "db_funny_video_status", version = 1)
class StatusDatabase
