package com.talrobex.superboost.applock.g;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Header and footer of the verify screen (the locked app's icon, the fingerprint state). The
 * screen calls the lifecycle methods from its own.
 */
public interface LockPresenter extends LockStateListener {

    void showErrorIcon();

    void clearErrorIcon();

    void cancelIconReset();

    void loadAppIcon();

    View createHeader(RelativeLayout headerContainer);

    View createFooter(RelativeLayout footerContainer);

    void onResume();

    void onDestroy();
}
