// Stand-in for Firebase's InstanceIdResult (push service, not served with what it needs here).
package com.google.firebase.iid;

/**
 * Only getToken here; Firebase's InstanceIdResult also has getId.
 */
public interface InstanceIdResult {
    String getToken();
}
