// Stand-in for ReActiveAndroid's @Column: a stored field, its column name and what a null insert does.
package com.reactiveandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name();

    ConflictAction onNullConflict() default ConflictAction.FAIL;
}
