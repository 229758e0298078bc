// Stands in for the virtualisation engine (com.elrozo.virtual): its sparse array helper.
package com.elrozo.virtual.helper.h;

import android.util.SparseArray;

/** An int-keyed map (SparseArray). */
public class g_2<E> {

    private final SparseArray<E> array = new SparseArray<>();

    /** put. */
    public void c(int key, E value) {
        array.put(key, value);
    }

    /** size. */
    public int b() {
        return array.size();
    }

    /** keyAt. */
    public int d(int index) {
        return array.keyAt(index);
    }

    /** get. */
    public E b(int key) {
        return array.get(key);
    }
}
