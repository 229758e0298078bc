// Stand-in for the HMS in-app purchase SDK (not served by any registry): only the members the app calls.
package com.huawei.hmf.tasks;

/** Receives the exception of a {@link Task} that failed. */
public interface OnFailureListener {
    void onFailure(Exception e);
}
