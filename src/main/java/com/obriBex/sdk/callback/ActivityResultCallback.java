/*
 * Receives an activity result's request code, with an error text on failure.
 */
package com.obriBex.sdk.callback;

public interface ActivityResultCallback {
    public void onSuccess(int code, String message);
    public void onFailure(int code, String message);
}
