// Stand-in for ReActiveAndroid's Model: a row of the @Table its subclass names; save() inserts it (or updates
// it once it has an id), delete() removes it.
package com.reactiveandroid;

import android.database.sqlite.SQLiteDatabase;

import com.reactiveandroid.internal.TableInfo;

public abstract class Model {
    public Long save() {
        TableInfo table = TableInfo.of(getClass());
        SQLiteDatabase db = table.database();
        long id = table.getId(this);
        if (id > 0 && db.update(table.name, table.values(this), table.idColumn() + "=?",
                new String[]{String.valueOf(id)}) > 0) {
            return id;
        }
        id = db.insertOrThrow(table.name, null, table.values(this));
        table.setId(this, id);
        return id;
    }

    public void delete() {
        TableInfo table = TableInfo.of(getClass());
        table.database().delete(table.name, table.idColumn() + "=?",
                new String[]{String.valueOf(table.getId(this))});
    }
}
