// Stand-in for ReActiveAndroid's DatabaseConfig: a @Database class and the model classes stored in it.
package com.reactiveandroid.internal.database;

import com.reactiveandroid.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builder appends model classes in call order, keeping duplicates; build hands the same list to
 * DatabaseConfig.
 */
public class DatabaseConfig {
    public final Class<?> databaseClass;
    public final List<Class<? extends Model>> modelClasses;

    DatabaseConfig(Builder builder) {
        databaseClass = builder.databaseClass;
        modelClasses = builder.modelClasses;
    }

    public static class Builder {
        private final Class<?> databaseClass;
        private final List<Class<? extends Model>> modelClasses = new ArrayList<>();

        public Builder(Class<?> databaseClass) {
            this.databaseClass = databaseClass;
        }

        @SafeVarargs
        public final Builder addModelClasses(Class<? extends Model>... classes) {
            modelClasses.addAll(Arrays.asList(classes));
            return this;
        }

        public DatabaseConfig build() {
            return new DatabaseConfig(this);
        }
    }
}
