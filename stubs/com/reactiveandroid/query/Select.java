// Stand-in for ReActiveAndroid's Select: Select.from(ModelClass) starts a query on the model's table.
package com.reactiveandroid.query;

import com.reactiveandroid.Model;

public class Select {
    public static <T extends Model> From<T> from(Class<T> table) {
        return new From<>(table);
    }
}
