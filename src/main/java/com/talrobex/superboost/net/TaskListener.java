/*
 * Two callbacks with no arguments and no result, named for a task's start and end.
 */
package com.talrobex.superboost.net;

public interface TaskListener {
    void onBegin();

    void onEnd();
}
