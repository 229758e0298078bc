package com.talrobex.framework.util.collection;

/**
 * A two-argument function, used by CollectionUtils.reduce.
 */
public interface BiFunction<A, B, R> {
    R apply(A input1, B input2);
}
