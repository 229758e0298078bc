/*
 * Counterpart of InstallResultCallback for InstallTask's user-id branch. On completion it posts
 * UserIdTask to the main thread with the derived id, but only when the task has a callback.
 */
package com.talrobex.superboost.va;

import com.talrobex.framework.util.ThreadHelper;
import com.talrobex.superboost.preload.google.GooglePreconditionApi;

class UserIdCallback implements GooglePreconditionApi.Callback {
    final int userId;
    final InstallTask task;

    UserIdCallback(InstallTask installTask, int userId) {
        this.task = installTask;
        this.userId = userId;
    }

    @Override
    public void onComplete() {
        if (task.callback != null) {
            ThreadHelper.runOnMainThread(new UserIdTask(this));
        }
    }
}
