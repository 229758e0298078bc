/*
 * Kept at runtime so ViewInjector can find annotated fields by reflection and read the id it
 * passes to findViewById.
 */
package com.talrobex.superboost.util.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记需要注入的View字段，value为View的id
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int value();
}
