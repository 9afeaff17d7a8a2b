// Stand-in for ReActiveAndroid's query chain (From/Where/OrderBy in one): where(clause, args...) with the
// args bound as SQL parameters, orderBy(..), then fetch() or fetchSingle().
package com.reactiveandroid.query;

import android.database.Cursor;

import com.reactiveandroid.Model;
import com.reactiveandroid.internal.TableInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * where binds each argument as its String.valueOf text, so null becomes "null"; fetchSingle
 * queries with limit 1 and gives null without rows.
 */
public class From<T extends Model> {
    private final TableInfo table;
    private String where;
    private String[] args;
    private String orderBy;

    From(Class<T> table) {
        this.table = TableInfo.of(table);
    }

    public From<T> where(String where, Object... args) {
        this.where = where;
        this.args = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            this.args[i] = String.valueOf(args[i]);
        }
        return this;
    }

    public From<T> orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public List<T> fetch() {
        return query(null);
    }

    public T fetchSingle() {
        List<T> rows = query("1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    @SuppressWarnings("unchecked")
    private List<T> query(String limit) {
        ArrayList<T> rows = new ArrayList<>();
        try (Cursor cursor = table.database().query(table.name, null, where, args, null, null, orderBy, limit)) {
            while (cursor.moveToNext()) {
                rows.add((T) table.read(cursor));
            }
        }
        return rows;
    }
}
