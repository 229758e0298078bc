package com.talrobex.framework.util.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Small list helpers: emptiness checks, map, filter and reduce.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** A new list holding the single item. */
    public static <T> List<T> toList(T item) {
        List<T> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    /** A new list with fun applied to each item; a null list gives an empty one. */
    public static <A, B> List<B> map(List<A> list, Function<A, B> fun) {
        List<B> result = new ArrayList<>();
        if (list != null) {
            for (A item : list) {
                result.add(fun.apply(item));
            }
        }
        return result;
    }

    /** A new list of the items for which fun returns true; a null list gives an empty one. */
    public static <A> List<A> filter(List<A> list, Function<A, Boolean> fun) {
        List<A> result = new ArrayList<>();
        if (list != null) {
            for (A item : list) {
                if (Boolean.TRUE.equals(fun.apply(item))) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /** Folds the list from the left, starting with init. */
    public static <A, B> B reduce(List<A> list, B init, BiFunction<A, B, B> fun) {
        B result = init;
        if (list != null) {
            for (A item : list) {
                result = fun.apply(item, result);
            }
        }
        return result;
    }
}
