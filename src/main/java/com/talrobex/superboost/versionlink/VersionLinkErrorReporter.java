/*
 * Turns an error code into a debug log entry under the version-link tag.
 */
package com.talrobex.superboost.versionlink;

import com.talrobex.framework.log.LogUtils;

/**
 * app_version_link.file文件数据为空时记录异常日志
 */
public class VersionLinkErrorReporter {
    /**
     * app_version_link.file文件使用时，内存文件为空
     */
    public static final int ERROR_MEMORY_EMPTY = -2;
    /**
     * app_version_link.file文件第一次使用时，文件为空或文件中数据为空
     */
    public static final int ERROR_LOCAL_EMPTY = -1;

    /**
     * Marker annotation for the int parameters that carry these codes; it declares no members.
     */
    public @interface ErrorCode {

    }

    public void reportError(@ErrorCode int error) {
        // Any value other than -2 or -1 matches no case and logs nothing.
        switch (error) {
            case ERROR_MEMORY_EMPTY:
                LogUtils.debug(VersionLinkManager.LOG_TAG, "上报异常, app_version_link.file数据，内存数据为空");
                break;
            case ERROR_LOCAL_EMPTY:
                LogUtils.debug(VersionLinkManager.LOG_TAG, "读app_version_link.file文件，本地数据为空");
                break;
        }
    }
}
