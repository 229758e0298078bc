/*
 * Runs on the main thread and turns a finished install into the caller's onSuccess or onFailure.
 * Success marks the task's own model installed and passes that same model on.
 */
package com.talrobex.superboost.va;

import com.talrobex.superboost.dualspace.model.AppItemModel;

class InstallResultTask implements Runnable {
    final InstallResultCallback callback;

    InstallResultTask(InstallResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // A null result counts as failure, just as a result whose a is false does.
        if (callback.result != null && callback.result.a) {
            AppItemModel model = callback.task.model;
            model.installed = true;
            if (!callback.task.isClone) {
                callback.task.model.setUserId(0);
            }
            callback.task.callback.onSuccess(callback.task.model);
            return;
        }
        callback.task.callback.onFailure();
    }
}
