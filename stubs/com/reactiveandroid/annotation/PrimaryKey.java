// Stand-in for ReActiveAndroid's @PrimaryKey: the field holding the row id (INTEGER PRIMARY KEY AUTOINCREMENT).
package com.reactiveandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
