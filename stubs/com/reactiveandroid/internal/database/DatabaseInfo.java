// Stand-in for ReActiveAndroid's DatabaseInfo: the open SQLite database of one @Database class, with its
// model tables created on first open.
package com.reactiveandroid.internal.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.Database;
import com.reactiveandroid.internal.TableInfo;

public class DatabaseInfo extends SQLiteOpenHelper {
    private final DatabaseConfig config;

    public DatabaseInfo(Context context, DatabaseConfig config) {
        super(context, config.databaseClass.getAnnotation(Database.class).name(), null,
                config.databaseClass.getAnnotation(Database.class).version());
        this.config = config;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class<? extends Model> modelClass : config.modelClasses) {
            db.execSQL(TableInfo.of(modelClass).createSql());
        }
    }

    /**
     * An upgrade only creates missing tables, unlike ReActiveAndroid, which runs the migrations
     * its config registers.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    public void beginTransaction() {
        getWritableDatabase().beginTransaction();
    }

    public void endTransaction() {
        getWritableDatabase().endTransaction();
    }
}
