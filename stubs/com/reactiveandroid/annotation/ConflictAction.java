// Stand-in for ReActiveAndroid's ConflictAction: SQLite's ON CONFLICT clauses.
package com.reactiveandroid.annotation;

public enum ConflictAction {
    ROLLBACK, ABORT, FAIL, IGNORE, REPLACE
}
