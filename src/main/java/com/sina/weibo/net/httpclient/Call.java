/*
 * Runs one request through a chain built for each execution: the client's interceptors, then its
 * network interceptors, then a last link that talks to the server through the Transmitter's
 * Exchange. Each link receives a chain that points at the next index and calls proceed to pass the
 * request on. A cancel through the Transmitter makes the next proceed throw. A Call executes once,
 * and failures are reported to the Transmitter before they are rethrown.
 */
package com.sina.weibo.net.httpclient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One request and its response, run once through the client's interceptors.
 */
public final class Call {
    private final HttpClient client;
    private final Request originalRequest;
    private final Transmitter transmitter;
    private boolean executed;

    Call(HttpClient client, Request request) {
        this.client = client;
        this.originalRequest = request;
        this.transmitter = new Transmitter(client, this);
    }

    public Request request() {
        return originalRequest;
    }

    public Response execute() throws IOException {
        // The check-and-set is synchronized so that two threads cannot both execute the same call.
        synchronized (this) {
            if (executed) throw new IllegalStateException("Already Executed");
            executed = true;
        }
        client.eventListener().callStart(this);
        try {
            List<Interceptor> interceptors = new ArrayList<>(client.interceptors());
            interceptors.addAll(client.networkInterceptors());
            interceptors.add(new CallServerInterceptor());
            // The chain starts at index 0 with the original request; any link may pass a changed
            // request to proceed.
            return new RealInterceptorChain(interceptors, 0, originalRequest).proceed(originalRequest);
        } catch (IOException e) {
            transmitter.callFailed(e);
            throw e;
        } catch (RuntimeException e) {
            // Runtime errors are wrapped so that callFailed receives an IOException, while the
            // original exception is what reaches the caller.
            transmitter.callFailed(new IOException(e));
            throw e;
        }
    }

    public void cancel() {
        transmitter.cancel();
    }

    public boolean isCanceled() {
        return transmitter.isCanceled();
    }

    @Override
    public String toString() {
        return "Call{" + originalRequest + (isCanceled() ? ", canceled" : "") + '}';
    }

    private final class RealInterceptorChain implements Interceptor.Chain {
        private final List<Interceptor> interceptors;
        private final int index;
        private final Request request;

        RealInterceptorChain(List<Interceptor> interceptors, int index, Request request) {
            this.interceptors = interceptors;
            this.index = index;
            this.request = request;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public Call call() {
            return Call.this;
        }

        @Override
        public Response proceed(Request request) throws IOException {
            // Cancellation is checked before each hop, so a canceled call stops at the next
            // interceptor boundary.
            if (transmitter.isCanceled()) {
                throw new IOException("Canceled");
            }
            // The chain for the next index is made before the current link runs, and that link
            // reaches later links only through it. CallServerInterceptor comes last and does not
            // call proceed, so the index stays inside the list.
            RealInterceptorChain next = new RealInterceptorChain(interceptors, index + 1, request);
            Response response = interceptors.get(index).intercept(next);
            // A null response is turned into an error that names the interceptor that returned it.
            if (response == null) {
                throw new NullPointerException("interceptor " + interceptors.get(index) + " returned null");
            }
            return response;
        }
    }

    /**
     * The last link: writes the request on the connection and reads the response.
     */
    private final class CallServerInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Exchange exchange = transmitter.newExchange();
            exchange.init(request);
            exchange.writeRequestHeaders(request);
            exchange.writeRequestBody(request);
            // The response's request is set from the chain before the body is attached to a
            // rebuilt response.
            Response response = exchange.readResponseHeaders().request(request).build();
            exchange.responseHeadersEnd(response);
            return response.newBuilder().body(exchange.openResponseBody(response)).build();
        }
    }
}
