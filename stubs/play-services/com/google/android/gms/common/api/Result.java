/* Stand-in for Google Play services, which no reachable registry serves: own code, state kept in memory. */
package com.google.android.gms.common.api;

/** The answer of a call to the service. */
public interface Result {
}
