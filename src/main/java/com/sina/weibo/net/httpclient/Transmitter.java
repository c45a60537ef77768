/*
 * Ties a call to its single exchange and reports the call's end to the event listener at most
 * once. newExchange may run only once. cancel marks the call and passes the cancel on to the
 * exchange if one exists. exchangeMessageDone and callFailed both check and set responseDone under
 * the lock, so only the first of them sends callEnd or callFailed.
 */
package com.sina.weibo.net.httpclient;

import java.io.IOException;

/**
 * Joins a call to its exchange: cancels it and hears when both bodies are done.
 */
public final class Transmitter {
    private final HttpClient client;
    private final Call call;
    private final EventListener eventListener;
    private Exchange exchange;
    /**
     * volatile so that isCanceled sees a cancel from another thread without taking the lock.
     */
    private volatile boolean canceled;
    private boolean requestDone;
    private boolean responseDone;

    Transmitter(HttpClient client, Call call) {
        this.client = client;
        this.call = call;
        this.eventListener = client.eventListener();
    }

    synchronized Exchange newExchange() {
        if (exchange != null) {
            throw new IllegalStateException("exchange already started");
        }
        exchange = new Exchange(this, call, client, eventListener);
        return exchange;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void cancel() {
        Exchange e;
        synchronized (this) {
            canceled = true;
            e = exchange;
        }
        // The exchange is cancelled outside the lock, after the flag has been set.
        if (e != null) {
            e.cancel();
        }
    }

    /**
     * Returns the exception for the caller to throw. Once the response is done the call ends.
     */
    IOException exchangeMessageDone(Exchange exchange, boolean requestDone, boolean responseDone, IOException e) {
        boolean end = false;
        synchronized (this) {
            // An exchange other than the current one is ignored, and its exception is passed
            // through unchanged.
            if (exchange != this.exchange) {
                return e;
            }
            if (requestDone) this.requestDone = true;
            // Only the first report of a finished response ends the call; later reports only
            // return the exception.
            if (responseDone && !this.responseDone) {
                this.responseDone = true;
                end = true;
            }
        }
        if (end) {
            if (e != null) {
                eventListener.callFailed(call, e);
            } else {
                eventListener.callEnd(call);
            }
        }
        return e;
    }

    /**
     * A call that failed before its response body was opened.
     */
    void callFailed(IOException e) {
        synchronized (this) {
            if (responseDone) return;
            responseDone = true;
        }
        if (exchange != null) {
            exchange.disconnect();
        }
        eventListener.callFailed(call, e);
    }
}
