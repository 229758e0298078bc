// Stands in for the virtualisation engine (com.elrozo.virtual): per-user package state.
package com.elrozo.virtual.server.pm;

/** Per-user state of a package, as stored in the legacy package settings. */
public class PackageUserState {
}
