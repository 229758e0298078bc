/*
 * Declares three string constants in a method-free interface for statistics code to reference.
 */
package com.talrobex.superboost.util.statistics;

public interface InterDualspaceEvents {
    String INTER_DUALSPACE = "inter_dualspace";
    String PAGE_INIT = "page_init";
    String FEEDBACK_CLICK = "feedback_click";
}
