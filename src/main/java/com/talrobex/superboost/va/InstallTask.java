/*
 * Background job queued by VaManager.installModel that picks one of two branches and always ends
 * in GooglePrecondition.installWithDependencies on the model. When V().f(pkgName) is true and the
 * task is not a clone, it derives a user id and reports through UserIdCallback. Otherwise it
 * installs from the model's source dir with the flag value for its clone choice and reports the
 * InstallResult through InstallResultCallback.
 */
package com.talrobex.superboost.va;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.g.a_2;
import com.elrozo.virtual.remote.InstallResult;
import com.talrobex.superboost.dualspace.model.AppItemModel;
import com.talrobex.superboost.preload.google.GooglePrecondition;

class InstallTask implements Runnable {
    final boolean isClone;
    final AppItemModel model;
    final VaManager.InstallCallback callback;
    final VaManager owner;

    InstallTask(VaManager vaManager, boolean isClone, AppItemModel model, VaManager.InstallCallback callback) {
        this.owner = vaManager;
        this.isClone = isClone;
        this.model = model;
        this.callback = callback;
    }

    @Override
    public void run() {
        final int installFlags = isClone ? 44 : 40;

        final int alreadyUserId = a_2.c(model.pkgName);
        if (VirtualCore.V().f(model.pkgName) && !isClone) {
            final int userId = a_2.a(alreadyUserId, model.pkgName);
            GooglePrecondition.getInstance().installWithDependencies(model, new UserIdCallback(this, userId));
        } else {
            final InstallResult result = VirtualCore.V().f(model.getSourceDir(), installFlags);
            GooglePrecondition.getInstance().installWithDependencies(model, new InstallResultCallback(this, result));
        }
    }
}
