/* Stand-in for Google Play services, which no reachable registry serves: own code, state kept in memory. */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
