/*
 * Callback for an operation that reports a success or failure message.
 */
package com.obriBex.sdk.callback;

public interface MessageListener {
    public void onSuccess(String message);
    public void onFailure(String message);
}
