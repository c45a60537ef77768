package com.hpplay.sdk.source.api;

/**
 * Stand-in for the Lelink casting SDK's bind listener (com.hpplay, not served on Maven Central).
 */
public interface IBindSdkListener {
    void onBindCallback(boolean success);
}
