/*
 * Small list helpers: a null-safe emptiness test, an in-place deduplication and an in-place sort
 * of a copy-on-write list.
 */
package com.talrobex.superboost.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListUtils {

    public static boolean isEmpty(List data ){
        return data == null || data.size() == 0;
    }

    /**
     * Keeps each element once, placed by its last occurrence and compared by equals and hashCode:
     * [a, b, a, c] becomes [b, a, c]. itemsToKeep.remove is linear, so the pass can be quadratic.
     */
    public static void dedupeKeepLast(List list) {
        Set<Object> seen = new HashSet<>();
        List<Object> itemsToKeep = new ArrayList<>();

        for (Object item : list) {
            if (seen.add(item)) {
                // 如果能加到 seen 集合里，说明是第一次见到
                itemsToKeep.add(item);
            } else {
                // 不能加进去，说明要先删除以前见过的这个元素
                itemsToKeep.remove(item);
                // 再把它加到保留列表的末尾
                itemsToKeep.add(item);
            }
        }
        list.clear();
        list.addAll(itemsToKeep);
    }

    public static void sortList(CopyOnWriteArrayList list, Comparator comparator) {
        // Sorts a snapshot array, then replaces the list's contents with the sorted copy.
        List<Object> asList = Arrays.asList(list.toArray());
        Collections.sort(asList, comparator);
        list.clear();
        list.addAll(asList);
    }
}
