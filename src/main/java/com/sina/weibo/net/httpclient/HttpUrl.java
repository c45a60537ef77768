/*
 * Parses and builds http and https URLs and keeps one canonical string form. get checks the scheme
 * and host through java.net.URI, splits the raw query into encoded name/value pairs and fills a
 * Builder. The constructor then assembles the url string once, and equals, hashCode and toString
 * all use that string. newBuilder copies every part back into a Builder, so query parameters can
 * be added, replaced or removed, with encode and decode doing the percent-encoding.
 */
package com.sina.weibo.net.httpclient;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * An http or https URL; the query is kept as encoded name/value pairs.
 */
public final class HttpUrl {
    private final String scheme;
    private final String host;
    private final int port;
    private final String encodedPath;
    /**
     * Flat list of alternating entries, still percent-encoded: an even index holds a name and the
     * next odd index its value. A null value means the pair had no '=' and is written as the bare
     * name; "a=1&b" is stored as [a, 1, b, null].
     */
    private final List<String> encodedQuery;
    private final String encodedFragment;
    private final String url;

    private HttpUrl(Builder builder) {
        this.scheme = builder.scheme;
        this.host = builder.host;
        this.port = builder.port;
        this.encodedPath = builder.encodedPath;
        // Copied so that later changes to the Builder's list do not alter this built URL.
        this.encodedQuery = new ArrayList<>(builder.encodedQuery);
        this.encodedFragment = builder.encodedFragment;
        StringBuilder sb = new StringBuilder();
        sb.append(scheme).append("://").append(host);
        if (port != defaultPort(scheme)) {
            sb.append(':').append(port);
        }
        sb.append(encodedPath);
        // Steps two at a time over name/value pairs; the first pair opens with '?' and each later
        // one with '&'.
        for (int i = 0; i < encodedQuery.size(); i += 2) {
            sb.append(i == 0 ? '?' : '&').append(encodedQuery.get(i));
            if (encodedQuery.get(i + 1) != null) {
                sb.append('=').append(encodedQuery.get(i + 1));
            }
        }
        if (encodedFragment != null) {
            sb.append('#').append(encodedFragment);
        }
        this.url = sb.toString();
    }

    /**
     * Returns null for a string that is no http or https URL.
     */
    public static HttpUrl parse(String url) {
        // get signals every rejection with IllegalArgumentException, which becomes null here.
        try {
            return get(url);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static HttpUrl get(String url) {
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Invalid URL: " + url, e);
        }
        String scheme = uri.getScheme();
        // The scheme check ignores case, and a URI with no host, such as one without "//", is
        // rejected.
        if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) || uri.getHost() == null) {
            throw new IllegalArgumentException("Expected URL scheme 'http' or 'https' with a host: " + url);
        }
        Builder builder = new Builder();
        // Lowercased so that defaultPort and isHttps, which compare against "https", treat "HTTPS"
        // as https.
        builder.scheme = scheme.toLowerCase();
        builder.host = uri.getHost();
        // URI reports -1 when no port was written; the default then fills it in, 443 for https and
        // 80 otherwise.
        builder.port = uri.getPort() != -1 ? uri.getPort() : defaultPort(builder.scheme);
        String path = uri.getRawPath();
        builder.encodedPath = path == null || path.isEmpty() ? "/" : path;
        String query = uri.getRawQuery();
        if (query != null) {
            // Empty pieces from "&&" or a trailing '&' are skipped, and only the first '=' splits,
            // so "a=b=c" gives name a and value "b=c".
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                builder.encodedQuery.add(eq == -1 ? pair : pair.substring(0, eq));
                builder.encodedQuery.add(eq == -1 ? null : pair.substring(eq + 1));
            }
        }
        builder.encodedFragment = uri.getRawFragment();
        return builder.build();
    }

    /**
     * Any scheme other than exactly "https" gets 80.
     */
    static int defaultPort(String scheme) {
        return "https".equals(scheme) ? 443 : 80;
    }

    public String scheme() {
        return scheme;
    }

    public boolean isHttps() {
        return "https".equals(scheme);
    }

    public String host() {
        return host;
    }

    public int port() {
        return port;
    }

    public String encodedPath() {
        return encodedPath;
    }

    /**
     * Names are compared after decoding, and the first match wins. null comes back both when the
     * name is missing and when its pair had no '='.
     */
    public String queryParameter(String name) {
        for (int i = 0; i < encodedQuery.size(); i += 2) {
            if (name.equals(decode(encodedQuery.get(i)))) {
                String value = encodedQuery.get(i + 1);
                return value == null ? null : decode(value);
            }
        }
        return null;
    }

    /**
     * Builds a new java.net.URL from the canonical string on each call; a failure surfaces as an
     * unchecked RuntimeException.
     */
    public URL url() {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The Builder gets its own copy of the query list, so editing it leaves this URL unchanged.
     */
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.scheme = scheme;
        builder.host = host;
        builder.port = port;
        builder.encodedPath = encodedPath;
        builder.encodedQuery.addAll(encodedQuery);
        builder.encodedFragment = encodedFragment;
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof HttpUrl && ((HttpUrl) other).url.equals(url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    @Override
    public String toString() {
        return url;
    }

    static String encode(String s) {
        try {
            // URLEncoder form-encodes and turns a space into '+'. That '+' is rewritten to %20, so
            // "a b" becomes "a%20b".
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A malformed escape such as a trailing "%2" makes URLDecoder throw, and the input is then
     * returned unchanged. A '+' decodes to a space.
     */
    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    public static final class Builder {
        String scheme;
        String host;
        /**
         * -1 means unset; build replaces it with the scheme's default port.
         */
        int port = -1;
        String encodedPath = "/";
        final List<String> encodedQuery = new ArrayList<>();
        String encodedFragment;

        public Builder addQueryParam(String name, String value) {
            encodedQuery.add(encode(name));
            // A null value adds the name alone, written without '='.
            encodedQuery.add(value == null ? null : encode(value));
            return this;
        }

        public Builder setQueryParam(String name, String value) {
            // Removing first means the new pair goes to the end of the query, not to the old
            // pair's position.
            removeAllQueryParams(name);
            return addQueryParam(name, value);
        }

        public Builder removeAllQueryParams(String name) {
            for (int i = 0; i < encodedQuery.size(); i += 2) {
                if (name.equals(decode(encodedQuery.get(i)))) {
                    // The second remove takes the value that shifted into index i. Stepping i back
                    // by two makes the loop recheck the same index, which now holds the next pair.
                    encodedQuery.remove(i);
                    encodedQuery.remove(i);
                    i -= 2;
                }
            }
            return this;
        }

        public HttpUrl build() {
            // scheme is used as given here, so a hand-filled Builder needs it in lowercase for
            // defaultPort to pick 443.
            if (scheme == null || host == null) {
                throw new IllegalStateException("scheme and host are required");
            }
            if (port == -1) {
                port = defaultPort(scheme);
            }
            return new HttpUrl(this);
        }
    }
}
