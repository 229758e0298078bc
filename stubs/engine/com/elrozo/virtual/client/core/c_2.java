// Stands in for the virtualisation engine (com.elrozo.virtual): the guest crash handler interface.
package com.elrozo.virtual.client.core;

/** Receives guest-app crashes (CrashHandler). */
public interface c_2 {
    /** An uncaught crash of a guest thread. */
    void a(Thread t, Throwable e);

    /** A non-fatal report. */
    void a(Throwable e);
}
