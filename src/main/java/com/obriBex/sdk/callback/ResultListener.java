/*
 * Single-method callback that receives one result string.
 */
package com.obriBex.sdk.callback;

public interface ResultListener {
    public void onResult(String message);
}
