/*
 * Runs a whole upload against a local HttpServer. /dispatch returns the init, upload and check
 * URLs, all pointing back at the same server. /init returns a binary strategy with chunk_size 1,
 * two threads and two retries. /upload stores each body under its index query parameter. /check
 * answers true only when the number of stored chunks equals the count the client sends. The
 * 2500-byte file is then rebuilt from the chunks in index order and compared with the source, and
 * the progress callback must end at 100.
 */
package com.sina.weibo.uploadkit;

import static org.junit.Assert.*;


import com.sina.weibo.uploadkit.upload.UploadClient;
import com.sina.weibo.uploadkit.upload.UploadParam;
import com.sina.weibo.uploadkit.upload.UploadResult;
import com.sina.weibo.uploadkit.upload.UploadSession;
import com.sina.weibo.uploadkit.upload.configurator.WBUpConfigFetcher;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE)
public class UploadSessionTest {
    /**
     * Splits a raw query into decoded pairs, for example "index=2&count=3" gives {index=2,
     * count=3}. A null query gives an empty map. Each pair needs an '=': without one, indexOf
     * gives -1 and substring throws.
     */
    static Map<String, String> query(String q) throws Exception {
        Map<String, String> m = new HashMap<>();
        if (q == null) return m;
        for (String p : q.split("&")) { int i = p.indexOf('='); m.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8")); }
        return m;
    }

    @Test
    public void uploadsInChunksAndChecks() throws Exception {
        // Port 0 lets the system pick a free port. base is built from the port actually bound, so
        // every URL the dispatch reply hands out reaches this server.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + s.getAddress().getPort();
        // Keyed by chunk index, so values() yields the chunks in file order whatever order the
        // uploads arrive in.
        TreeMap<Integer, byte[]> chunks = new TreeMap<>();
        s.createContext("/dispatch", ex -> { reply(ex, "{\"video\":{\"init_url\":\"" + base + "/init\",\"upload_url\":\"" + base + "/upload\",\"check_url\":\"" + base + "/check\",\"bypass\":\"bp\"}}"); });
        s.createContext("/init", ex -> { ex.getRequestBody().readAllBytes(); reply(ex, "{\"upload_id\":\"u1\",\"media_id\":\"m1\",\"auth\":\"a\",\"strategy\":{\"upload_protocol\":\"binary\",\"chunk_size\":1,\"chunk_retry\":2,\"threads\":2}}"); });
        s.createContext("/upload", ex -> {
            try { Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                // A repeated index overwrites the earlier body, so a retried chunk counts once
                // toward the check.
                synchronized (chunks) { chunks.put(Integer.parseInt(q.get("index")), ex.getRequestBody().readAllBytes()); }
                reply(ex, "{\"result\":true}"); } catch (Exception e) { throw new RuntimeException(e); } });
        s.createContext("/check", ex -> {
            try { Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                int count = Integer.parseInt(q.get("count"));
                // The received list shows the stored indexes in ascending order, taken from the
                // TreeMap's key set.
                reply(ex, "{\"result\":" + (chunks.size() == count) + ",\"media_id\":\"m1\",\"upload_id\":\"u1\",\"received\":" + chunks.keySet() + "}"); } catch (Exception e) { throw new RuntimeException(e); } });
        s.start();
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v.bin");
        // The byte cast wraps, giving 0..255 repeated. A chunk stored at the wrong index, or one
        // missing, therefore changes the rebuilt array.
        byte[] data = new byte[2500];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        try (FileOutputStream o = new FileOutputStream(f)) { o.write(data); }
        Uploadkit.init(new Uploadkit.Builder().context(RuntimeEnvironment.getApplication()));
        UploadParam param = new UploadParam.Builder().source("s").gsid("g").fileType("planet").inputFile(f.getAbsolutePath())
                .mediaProps("{}").dispatchUrl(base + "/dispatch").build();
        UploadSession session = new UploadClient.Builder().configFetcherFactory(new WBUpConfigFetcher.Factory()).build().newSession(param);
        // A one-element array lets the progress lambda write a value that the test reads after
        // execute returns.
        final float[] last = new float[1];
        UploadResult result = session.execute((p, progress) -> last[0] = progress);
        // Stopped with no delay, before any assertion can throw, so the port is released either
        // way.
        s.stop(0);
        assertEquals("m1", result.mediaId());
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] c : chunks.values()) all.write(c);
        assertArrayEquals(data, all.toByteArray());
        // 2500 bytes under this strategy must arrive as exactly three indexed chunks.
        assertEquals(3, chunks.size());
        assertEquals(100f, last[0], 0.01f);
        assertNotNull(session.uploadLog());
    }

    /**
     * Sends status 200 with the exact UTF-8 byte length, writes the body and closes the exchange,
     * which ends the response.
     */
    static void reply(com.sun.net.httpserver.HttpExchange ex, String body) throws java.io.IOException {
        byte[] b = body.getBytes("UTF-8");
        ex.sendResponseHeaders(200, b.length); ex.getResponseBody().write(b); ex.close();
    }
}
