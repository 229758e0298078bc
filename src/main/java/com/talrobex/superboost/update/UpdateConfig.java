/*
 * Carries one update configuration as public fields; clone() makes a new instance and copies all
 * nine fields into it through copyFrom, so callers can edit the copy without touching the source.
 */
package com.talrobex.superboost.update;

public class UpdateConfig {
    public boolean enabled;

    public boolean forceUpdate;

    /**
     * Minutes between non-forced prompts; UpdateHelper converts it with TimeUnit.MINUTES.
     */
    public int intervalTime;

    /**
     * 1001 引导更新 1002 跳转第三方应用 1003 直接下载安装
     */
    public int type;
    public int appVersion;
    public String jumpUrl;
    public String packageName;
    public String updateInfo;
    public int settingAppVersion;

    private void copyFrom(UpdateConfig config) {
        enabled = config.enabled;
        forceUpdate = config.forceUpdate;
        intervalTime = config.intervalTime;
        appVersion = config.appVersion;
        type = config.type;
        packageName = config.packageName;
        jumpUrl = config.jumpUrl;
        updateInfo = config.updateInfo;
        settingAppVersion = config.settingAppVersion;
    }

    @Override
    public UpdateConfig clone() {
        UpdateConfig config = new UpdateConfig();
        config.copyFrom(this);
        return config;
    }
}
