/*
 * Hands an install's outcome to the main thread. The callback is given to
 * GooglePrecondition.installWithDependencies and posts InstallResultTask once that call reports
 * completion.
 */
package com.talrobex.superboost.va;

import com.elrozo.virtual.remote.InstallResult;
import com.talrobex.framework.util.ThreadHelper;
import com.talrobex.superboost.preload.google.GooglePreconditionApi;

class InstallResultCallback implements GooglePreconditionApi.Callback {
    final InstallResult result;
    final InstallTask task;

    InstallResultCallback(InstallTask installTask, InstallResult result) {
        this.task = installTask;
        this.result = result;
    }

    @Override
    public void onComplete() {
        // With no caller callback, nothing is posted and the result is dropped.
        if (task.callback != null) {
            ThreadHelper.runOnMainThread(new InstallResultTask(this));
        }
    }
}
