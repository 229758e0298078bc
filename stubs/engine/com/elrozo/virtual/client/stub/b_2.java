// Stands in for the virtualisation engine (com.elrozo.virtual): stub constants.
package com.elrozo.virtual.client.stub;

/** Engine constants. */
public class b_2 {
    /** Package of the 32-bit plugin. */
    public static String b = "com.talrobex.superboost.addon.arm32";
}
