package com.talrobex.superboost.dualspace.model;

import com.google.gson.annotations.SerializedName;

/**
 * One link of the app's upgrade chain: when the app was installed or updated, and to which
 * version. Stored as JSON in app_version_link.file; toString() is one line of the "update_log"
 * sent with feedback.
 */
public class VersionLinkBean {
    @SerializedName("time")
    private String time;
    @SerializedName("type")
    private String type;
    @SerializedName("app_version")
    private String appVersion;

    public VersionLinkBean(String time, String type, String appVersion) {
        this.time = time;
        this.type = type;
        this.appVersion = appVersion;
    }

    @Override
    public String toString() {
        return time + " " + type + " " + appVersion;
    }
}
