// Stand-in for the HMS in-app purchase SDK (not served by any registry): only the members the app calls.
package com.huawei.hmf.tasks;

/** Receives the result of a {@link Task} that succeeded. */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
