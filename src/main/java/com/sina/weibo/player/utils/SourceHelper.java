/*
 * Gives the player a hook to rewrite source URLs and add request headers per URL. The hook is
 * resolved from PlayerManager on every call, so a processor set later takes effect.
 */
package com.sina.weibo.player.utils;

import com.sina.weibo.player.PlayerManager;

import java.util.HashMap;

public class SourceHelper {


    public static SourceProcessor getSourceProcessor() {

        // PlayerManager's source processor serves; with none set, DEFAULT returns URLs
        // unchanged and adds no headers.
        SourceProcessor sourceProcessor = PlayerManager.getInstance().getSourceProcessor();
        return sourceProcessor == null ? SourceProcessor.DEFAULT : sourceProcessor;
    }


    public interface SourceProcessor {
        SourceProcessor DEFAULT = new SourceProcessor() {
            @Override
            public HashMap<String, String> getHeaders(String url) {
                // A new map on each call, so a caller can add entries without affecting other
                // callers.
                return new HashMap<>();
            }

            @Override
            public String processUrl(String url) {
                return url;
            }
        };

        String processUrl(String url);

        HashMap<String, String> getHeaders(String url);
    }
}
