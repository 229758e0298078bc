/*
 * Null-tolerant emptiness test for collections.
 */
package com.talrobex.superboost.versionlink;

import java.util.Collection;

public class CollectionUtils {
    public static <T> boolean isNotEmpty(Collection<T> collection) {
        // Returns false for null as well as for an empty collection.
        return collection != null && !collection.isEmpty();
    }
}
