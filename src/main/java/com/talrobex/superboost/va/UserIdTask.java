/*
 * Main-thread step for the user-id branch. Any non-negative id is success and is set on a new
 * AppItemModel built from the task's model, not on that model itself; a negative id reports
 * failure.
 */
package com.talrobex.superboost.va;

import com.talrobex.superboost.dualspace.model.AppItemModel;

class UserIdTask implements Runnable {
    final UserIdCallback callback;

    UserIdTask(UserIdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.userId >= 0) {
            final AppItemModel model = new AppItemModel(callback.task.model);
            model.setUserId(callback.userId);
            callback.task.callback.onSuccess(model);
        } else {
            callback.task.callback.onFailure();
        }
    }
}
