/*
 * Drives one HTTP request and response over a java.net.HttpURLConnection and reports each phase to
 * an EventListener. Every step uses the connection that init opens, and request properties can
 * only be set before that connection starts, so the order is init, writeRequestHeaders,
 * writeRequestBody, readResponseHeaders, responseHeadersEnd, openResponseBody. The two inner
 * stream wrappers count bytes and check the Transmitter for cancellation. Each wrapper reports its
 * end at most once through bodyComplete, which passes request-done or response-done to the
 * Transmitter. disconnect and cancel drop the connection.
 */
package com.sina.weibo.net.httpclient;

import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class Exchange {
    private final Call call;
    private final EventListener eventListener;
    private final HttpClient client;
    private final Transmitter transmitter;
    /**
     * Null until init runs and again after disconnect; the header, body and response methods
     * assume it is set.
     */
    private HttpURLConnection httpCodec;

    Exchange(Transmitter transmitter, Call call, HttpClient client, EventListener eventListener) {
        this.transmitter = transmitter;
        this.call = call;
        this.client = client;
        this.eventListener = eventListener;
    }

    /**
     * The client's long timeouts are narrowed to int because the connection takes milliseconds as
     * int. Caching is off and input is on for every call.
     */
    void init(Request request) throws IOException {
        httpCodec = client.httpURLConnectionFactory().openConnection(request.url());
        httpCodec.setConnectTimeout((int) client.connectTimeout());
        httpCodec.setReadTimeout((int) client.readTimeout());
        httpCodec.setInstanceFollowRedirects(client.followRedirect());
        httpCodec.setRequestMethod(request.method().name());
        httpCodec.setDoInput(true);
        httpCodec.setUseCaches(false);
        // A custom SSL socket factory is applied only to HTTPS connections and only when the
        // client has one; otherwise the platform default stays.
        if (httpCodec instanceof HttpsURLConnection && client.sslSocketFactory() != null) {
            ((HttpsURLConnection) httpCodec).setSSLSocketFactory(client.sslSocketFactory());
        }
    }

    void writeRequestHeaders(Request request) {
        eventListener.requestHeadersStart(call);
        Headers headers = request.headers();
        List<String> keyList = headers.names();
        if (keyList != null) {
            for (String key : keyList) {
                List<String> valueList = headers.values(key);
                if (valueList != null) {
                    // The first value of a name goes through setRequestProperty, which replaces
                    // any earlier value, and later values are added; a header X with values a and
                    // b ends with both on the connection.
                    for (int i = 0; i < valueList.size(); i++) {
                        String value = valueList.get(i);
                        if (i > 0) {
                            httpCodec.addRequestProperty(key, value);
                        } else {
                            httpCodec.setRequestProperty(key, value);
                        }
                    }
                }
            }
        }
        eventListener.requestHeadersEnd(call, request);
    }

    /**
     * With no body, the request side is finished at once, so the transmitter is told request-done
     * here. With a body, that signal comes later from RequestBodyOutputStream when it is closed or
     * fails.
     */
    void writeRequestBody(Request request) throws IOException {
        RequestBody requestBody = request.body();
        if (requestBody != null) {
            httpCodec.setDoOutput(true);
            long contentLength = requestBody.contentLength();
            // A negative length means unknown, so chunked streaming is used; a chunk length of 0
            // lets HttpURLConnection pick its default chunk size.
            if (contentLength < 0) {
                httpCodec.setChunkedStreamingMode(0);
            } else if (contentLength <= Integer.MAX_VALUE) {
                httpCodec.setFixedLengthStreamingMode((int) contentLength);
            } else {
                // The long overload of setFixedLengthStreamingMode exists only from KitKat; below
                // it, a body longer than Integer.MAX_VALUE gets no streaming mode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    httpCodec.setFixedLengthStreamingMode(contentLength);
                }
            }
            eventListener.requestBodyStart(call);
            // getOutputStream connects, so headers must already be on the connection. Closing the
            // wrapper flushes it and reports request completion with the byte count.
            OutputStream out = new RequestBodyOutputStream(httpCodec.getOutputStream(), contentLength);
            requestBody.writeTo(out);
            out.close();
        } else {
            transmitter.exchangeMessageDone(this, true, false, null);
        }
    }

    Response.Builder readResponseHeaders() throws IOException {
        eventListener.responseHeadersStart(call);
        try {
            // Reading the status code makes HttpURLConnection send the request and wait for the
            // reply if it has not done so yet.
            Response.Builder builder = new Response.Builder().code(httpCodec.getResponseCode())
                    .message(httpCodec.getResponseMessage());
            String statusLine = null;
            // A failed or null status line lookup only leaves the protocol null and does not abort
            // the response.
            try {
                statusLine = httpCodec.getHeaderField(null);
            } catch (Exception e) {
                // ignore
            }
            builder.protocol(statusLine != null ? StatusLine.parse(statusLine).protocol : null);
            Map<String, List<String>> map = httpCodec.getHeaderFields();
            if (map != null) {
                // HttpURLConnection's header map holds the status line under a null key, which
                // removeAll(null) is given so it stays out of the headers.
                Headers headers = new Headers.Builder().setAll(map).removeAll(null).build();
                builder.headers(headers);
            }
            return builder;
        } catch (IOException e) {
            eventListener.responseFailed(call, e);
            throw e;
        }
    }

    void responseHeadersEnd(Response response) {
        eventListener.responseHeadersEnd(call, response);
    }

    /**
     * Responses that Utils.hasBody rejects get an empty stream, so reading still reaches end of
     * stream and reports completion the same way as a real body.
     */
    ResponseBody openResponseBody(Response response) throws IOException {
        eventListener.responseBodyStart(call);
        try {
            String contentType = response.header("Content-Type");
            long contentLength = Utils.contentLength(response);
            InputStream inputStream;
            if (Utils.hasBody(response)) {
                try {
                    // HttpURLConnection throws from getInputStream for error statuses such as 404.
                    // The error stream then carries the body, and the original exception is
                    // rethrown only when that stream is null too.
                    inputStream = httpCodec.getInputStream();
                } catch (IOException e) {
                    inputStream = httpCodec.getErrorStream();
                    if (inputStream == null) {
                        throw e;
                    }
                }
            } else {
                inputStream = new ByteArrayInputStream(new byte[]{});
            }
            ResponseInputStream in = new ResponseInputStream(inputStream, contentLength);
            return new RealResponseBody(contentType, contentLength, in);
        } catch (IOException e) {
            eventListener.responseFailed(call, e);
            throw e;
        }
    }

    /**
     * requestDone and responseDone choose which listener events fire, and a non-null e turns them
     * into failure events. The transmitter's result is returned so the stream can throw it; a
     * 512-byte response read to its end fires responseBodyEnd(call, 512).
     */
    IOException bodyComplete(long bytesRead, boolean responseDone, boolean requestDone, IOException e) {
        if (requestDone) {
            if (e != null) {
                eventListener.requestFailed(call, e);
            } else {
                eventListener.requestBodyEnd(call, bytesRead);
            }
        }
        if (responseDone) {
            if (e != null) {
                eventListener.responseFailed(call, e);
            } else {
                eventListener.responseBodyEnd(call, bytesRead);
            }
        }
        return transmitter.exchangeMessageDone(this, requestDone, responseDone, e);
    }

    void disconnect() {
        if (httpCodec != null) {
            httpCodec.disconnect();
            httpCodec = null;
        }
    }

    /**
     * Used to cancel, so a runtime failure from disconnect is swallowed rather than thrown at the
     * caller.
     */
    void cancel() {
        try {
            disconnect();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Counts response bytes against the expected length, where -1 means unknown. It turns
     * cancellation, overrun, end of stream and close into a single completion report.
     */
    final class ResponseInputStream extends BufferedInputStream {
        private final long contentLength;
        private boolean completed;
        private boolean closed;
        private long bytesReceived;

        ResponseInputStream(InputStream in, long contentLength) {
            super(in);
            this.contentLength = contentLength;
        }

        @Override
        public synchronized int read() throws IOException {
            if (closed) {
                throw new IllegalStateException("closed");
            }
            try {
                // Cancellation is checked before each read, so a canceled call fails on its next
                // read even when data is already buffered.
                if (transmitter.isCanceled()) {
                    throw new IOException("Canceled while reading response body, total = " + contentLength + " read = " + bytesReceived);
                }
                int b = super.read();
                if (b == -1) {
                    complete(null);
                    return -1;
                }
                // With contentLength 100 and 90 bytes read, one more byte gives 91 and is
                // accepted. At 100 the body is reported complete at once, without waiting for end
                // of stream.
                long expected = bytesReceived + 1;
                if (contentLength != -1 && expected > contentLength) {
                    throw new ProtocolException("expected " + contentLength + " bytes but received " + expected);
                }
                bytesReceived = expected;
                if (expected == contentLength) {
                    complete(null);
                }
                return b;
            } catch (IOException e) {
                // Every IOException, including an overrun ProtocolException, goes through
                // complete, and the exception it returns is the one thrown.
                throw complete(e);
            }
        }

        @Override
        public synchronized int read(byte[] b, int off, int len) throws IOException {
            if (closed) {
                throw new IllegalStateException("closed");
            }
            try {
                if (transmitter.isCanceled()) {
                    throw new IOException("Canceled while reading response body, total = " + contentLength + " read = " + bytesReceived);
                }
                int n = super.read(b, off, len);
                if (n == -1) {
                    complete(null);
                    return -1;
                }
                long expected = bytesReceived + n;
                // With contentLength 100, 80 bytes read and a 30-byte result, expected is 110, so
                // a ProtocolException is thrown instead of returning the bytes.
                if (contentLength != -1 && expected > contentLength) {
                    throw new ProtocolException("expected " + contentLength + " bytes but received " + expected);
                }
                bytesReceived = expected;
                if (expected == contentLength) {
                    complete(null);
                }
                return n;
            } catch (IOException e) {
                throw complete(e);
            }
        }

        @Override
        public void close() throws IOException {
            if (closed) {
                return;
            }
            // closed is set before closing the stream, so a second close returns at once even if
            // the first failed.
            closed = true;
            try {
                super.close();
                // After a full read, completed is already set and this reports nothing. An early
                // close reports success with the bytes counted so far.
                complete(null);
            } catch (IOException e) {
                throw complete(e);
            }
        }

        IOException complete(IOException e) {
            // After the first call e is returned unchanged, so only the first outcome reaches
            // bodyComplete.
            if (completed) return e;
            completed = true;
            return bodyComplete(bytesReceived, true, false, e);
        }
    }

    final class RequestBodyOutputStream extends BufferedOutputStream {
        private boolean completed;
        private boolean closed;
        private final long contentLength;
        /**
         * Holds the number of request bytes written so far.
         */
        private long bytesReceived;

        RequestBodyOutputStream(OutputStream out, long contentLength) {
            super(out);
            this.contentLength = contentLength;
        }

        @Override
        public synchronized void write(int b) throws IOException {
            if (closed) {
                throw new IllegalStateException("closed");
            }
            // The length check runs before the try, so its ProtocolException skips the completion
            // report. With contentLength 10 and 10 bytes written, an eleventh byte is refused.
            if (contentLength != -1 && bytesReceived + 1 > contentLength) {
                throw new ProtocolException("expected " + contentLength + " bytes but received " + (bytesReceived + 1));
            }
            try {
                if (transmitter.isCanceled()) {
                    throw new IOException("Canceled while writing request body, total = " + contentLength + " write = " + bytesReceived);
                }
                super.write(b);
                bytesReceived++;
            } catch (IOException e) {
                throw complete(e);
            }
        }

        @Override
        public synchronized void write(byte[] b, int off, int len) throws IOException {
            if (closed) {
                throw new IllegalStateException("closed");
            }
            // With contentLength 10 and 6 bytes written, a 5-byte write is refused because 6 + 5 =
            // 11.
            if (contentLength != -1 && bytesReceived + len > contentLength) {
                throw new ProtocolException("expected " + contentLength + " bytes but received " + (bytesReceived + len));
            }
            try {
                if (transmitter.isCanceled()) {
                    throw new IOException("Canceled while writing request body, total = " + contentLength + " write = " + bytesReceived);
                }
                super.write(b, off, len);
                bytesReceived += len;
            } catch (IOException e) {
                throw complete(e);
            }
        }

        @Override
        public synchronized void flush() throws IOException {
            try {
                super.flush();
            } catch (IOException e) {
                throw complete(e);
            }
        }

        @Override
        public void close() throws IOException {
            if (closed) return;
            closed = true;
            try {
                // super.close flushes buffered bytes into the connection stream before completion
                // is reported.
                super.close();
                out.close();
                complete(null);
            } catch (IOException e) {
                throw complete(e);
            }
        }

        IOException complete(IOException e) {
            if (completed) return e;
            completed = true;
            // Marks the request side done, never the response side.
            return bodyComplete(bytesReceived, false, true, e);
        }
    }
}
