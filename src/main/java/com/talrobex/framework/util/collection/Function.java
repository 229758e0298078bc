package com.talrobex.framework.util.collection;

/**
 * A one-argument function, used by CollectionUtils.map and filter.
 */
public interface Function<A, B> {
    B apply(A input);
}
