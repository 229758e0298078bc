/*
 * Abstract queued report: exposes its URL and sends itself, returning success.
 */
package com.talrobex.superboost.util.statistics;

public abstract class ReportTask {
    public abstract String getUrl();
    public abstract boolean send();
}
