// Part of the ReActiveAndroid stand-in: a model class's table read from its annotations (@Table, @PrimaryKey,
// @Column), and the moves between its fields and SQLite rows.
package com.reactiveandroid.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.reactiveandroid.ReActiveAndroid;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TableInfo {
    private static final Map<Class<?>, TableInfo> cache = new ConcurrentHashMap<>();

    public final String name;
    private final Class<?> modelClass;
    private final Class<?> databaseClass;
    private Field idField;
    private final Map<String, Field> columns = new LinkedHashMap<>();

    private TableInfo(Class<?> modelClass) {
        Table table = modelClass.getAnnotation(Table.class);
        this.modelClass = modelClass;
        name = table.name();
        databaseClass = table.database();
        for (Class<?> c = modelClass; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                field.setAccessible(true);
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    idField = field;
                } else if (field.isAnnotationPresent(Column.class)) {
                    columns.put(field.getAnnotation(Column.class).name(), field);
                }
            }
        }
    }

    public static TableInfo of(Class<?> modelClass) {
        return cache.computeIfAbsent(modelClass, TableInfo::new);
    }

    public SQLiteDatabase database() {
        return ReActiveAndroid.getDatabase(databaseClass).getWritableDatabase();
    }

    public String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                .append(" (").append(idField.getName()).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> column : columns.entrySet()) {
            Class<?> type = column.getValue().getType();
            // Every field that is not a String gets an INTEGER column, unlike ReActiveAndroid,
            // which gives float and double fields a REAL column.
            sql.append(", ").append(column.getKey()).append(type == String.class ? " TEXT" : " INTEGER")
                    .append(" NOT NULL ON CONFLICT ").append(column.getValue().getAnnotation(Column.class).onNullConflict());
        }
        return sql.append(")").toString();
    }

    public String idColumn() {
        return idField.getName();
    }

    public long getId(Object model) {
        try {
            return idField.getLong(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setId(Object model, long id) {
        try {
            idField.setLong(model, id);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public ContentValues values(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                Object value = column.getValue().get(model);
                if (value == null) {
                    values.putNull(column.getKey());
                } else if (value instanceof Number) {
                    // Any Number is stored as its long value, so 2.5 is saved as 2, where
                    // ReActiveAndroid keeps floating-point values as REAL.
                    values.put(column.getKey(), ((Number) value).longValue());
                } else {
                    values.put(column.getKey(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    public Object read(Cursor cursor) {
        try {
            Object model = modelClass.getDeclaredConstructor().newInstance();
            setId(model, cursor.getLong(cursor.getColumnIndexOrThrow(idColumn())));
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                int index = cursor.getColumnIndexOrThrow(column.getKey());
                Class<?> type = column.getValue().getType();
                // Only int and long fields come back as numbers and every other field is read as
                // text, unlike ReActiveAndroid, which reads each field by its type.
                Object value = cursor.isNull(index) ? null
                        : type == int.class || type == Integer.class ? (Object) cursor.getInt(index)
                        : type == long.class || type == Long.class ? (Object) cursor.getLong(index)
                        : cursor.getString(index);
                column.getValue().set(model, value);
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
