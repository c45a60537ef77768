/*
 * Wraps the platform's client certificate request so SDK code can read what is asked for (key
 * types, principals, host, port) and answer it. Each method forwards to the wrapped request.
 */
package com.sina.wbs.webkit.compat;

import android.webkit.ClientCertRequest;

import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * A page's request for a client certificate, as the platform engine asks it.
 */
public class ClientCertRequestCompat {
    private final ClientCertRequest request;

    public ClientCertRequestCompat(ClientCertRequest request) {
        this.request = request;
    }

    public String[] getKeyTypes() {
        return request.getKeyTypes();
    }

    public Principal[] getPrincipals() {
        return request.getPrincipals();
    }

    public String getHost() {
        return request.getHost();
    }

    public int getPort() {
        return request.getPort();
    }

    /**
     * Hands the key and certificate chain to the platform request; ignore and cancel are the other
     * two ways to answer it.
     */
    public void proceed(PrivateKey privateKey, X509Certificate[] chain) {
        request.proceed(privateKey, chain);
    }

    public void ignore() {
        request.ignore();
    }

    public void cancel() {
        request.cancel();
    }
}
