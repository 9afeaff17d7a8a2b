// Stand-in for ReActiveAndroid's entry point: init opens the configured databases, getDatabase returns one.
package com.reactiveandroid;

import com.reactiveandroid.internal.database.DatabaseConfig;
import com.reactiveandroid.internal.database.DatabaseInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * init keys each database class to a DatabaseInfo; getDatabase throws IllegalStateException for
 * unregistered classes.
 */
public class ReActiveAndroid {
    private static final Map<Class<?>, DatabaseInfo> databases = new HashMap<>();

    public static void init(ReActiveConfig config) {
        for (DatabaseConfig databaseConfig : config.databaseConfigs) {
            databases.put(databaseConfig.databaseClass, new DatabaseInfo(config.context, databaseConfig));
        }
    }

    public static DatabaseInfo getDatabase(Class<?> databaseClass) {
        DatabaseInfo info = databases.get(databaseClass);
        if (info == null) {
            throw new IllegalStateException("ReActiveAndroid is not initialized for " + databaseClass.getName());
        }
        return info;
    }
}
