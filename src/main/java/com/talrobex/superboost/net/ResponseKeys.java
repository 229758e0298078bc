/*
 * JSON keys read from server replies; postModules treats an ERRNO_KEY value of 0 as success.
 */
package com.talrobex.superboost.net;

public interface ResponseKeys {
    public static final String ERRNO_KEY = "errno";
    public static final String DATA_KEY = "data";
}
