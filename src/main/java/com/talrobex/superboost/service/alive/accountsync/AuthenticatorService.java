package com.talrobex.superboost.service.alive.accountsync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service to handle Account authentication. It instantiates the authenticator
 * and returns its IBinder.
 */
public class AuthenticatorService extends Service {
	
    private AccountAuthenticator authenticator;
    
    /**
     * Returns the binder of the authenticator built in onCreate. The system calls onCreate before
     * any bind, so the field is set by then.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    @Override
    public void onCreate() {
        authenticator = new AccountAuthenticator(this);
    }
}
