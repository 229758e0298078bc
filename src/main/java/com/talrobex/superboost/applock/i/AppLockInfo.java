/*
 * Plain mutable holder for a name, an index and an enabled flag.
 */
package com.talrobex.superboost.applock.i;

public class AppLockInfo {

    public String name;
    public int index;
    public boolean enabled;
}
