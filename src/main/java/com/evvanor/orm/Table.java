package com.evvanor.orm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Table annotation
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {

    /**
     * @return Table name
     */
    String tableName();

    /**
     * @return Column id (primary key)
     */
    String idColumn() default "_id";

}
