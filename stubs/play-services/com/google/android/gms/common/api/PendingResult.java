/* Stand-in for Google Play services, which no reachable registry serves: own code, state kept in memory. */
package com.google.android.gms.common.api;

/** A result that the service has ready: the callback gets it as soon as it is set. */
public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
