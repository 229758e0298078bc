/*
 * Fills annotated View fields by reflection. Both public methods share one routine that looks each
 * ViewInject field of the target up through the finder object's public findViewById(int).
 */
package com.talrobex.superboost.util.inject;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewInjector {

    /**
     * 从target自身查找View并注入到带注解的字段
     */
    public static void inject(Object target) {

        injectFields(target, target);
    }

    /**
     * 从root(父容器)查找View并注入到target带注解的字段
     */
    public static void injectWithFinder(Object target, Object root) {

        injectFields(target, root);
    }

    private static void injectFields(Object target, Object root) {
        try {
            // getMethod finds only public methods, so a root without a public findViewById(int)
            // throws, and that is rethrown wrapped in a RuntimeException.
            Method method = root.getClass().getMethod("findViewById", int.class);
            // getDeclaredFields covers only the target's own class, so annotated fields declared
            // in superclasses are not filled.
            for (Field field : target.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                // Fields that already hold a value are skipped, so repeated calls fill only the
                // empty ones.
                if (field.isAnnotationPresent(ViewInject.class) && field.get(target) == null) {
                    field.set(target, (View) method.invoke(root, field.getAnnotation(ViewInject.class).value()));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
