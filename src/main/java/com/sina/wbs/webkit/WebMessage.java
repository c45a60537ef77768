/*
 * Immutable message sent over a WebMessagePort. It carries string data and, optionally, ports to
 * pass along; the one-argument constructor leaves ports null.
 */
package com.sina.wbs.webkit;

public class WebMessage {
    private final String data;
    private final WebMessagePort[] ports;

    public WebMessage(String data) {
        this(data, null);
    }

    public WebMessage(String data, WebMessagePort[] ports) {
        this.data = data;
        this.ports = ports;
    }

    public String getData() {
        return data;
    }

    public WebMessagePort[] getPorts() {
        return ports;
    }
}
