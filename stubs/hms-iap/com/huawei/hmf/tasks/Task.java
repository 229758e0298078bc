// Stand-in for the HMS in-app purchase SDK (not served by any registry): only the members the app calls.
package com.huawei.hmf.tasks;

/**
 * The answer of an asynchronous SDK call. Listeners are called on the main thread once the call
 * has finished, never inside the add call itself.
 */
public abstract class Task<TResult> {

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);
}
