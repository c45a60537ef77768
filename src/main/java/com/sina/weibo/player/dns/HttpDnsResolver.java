/*
 * Picks the DnsProvider behind every HTTP DNS lookup: one supplied by PlayerManager wins on each
 * call; otherwise a built-in provider, created on first use, answers resolveIps through WBDns and
 * hands resolveRequest back to HttpDnsHook.resolveRequest. WBDns is configured once, lazily, from
 * the boolean flags of strategy reader 4 and the player's context.
 */
package com.sina.weibo.player.dns;

import com.sina.dns.httpdns.WBDns;
import com.sina.dns.httpdns.WBDnsConfiguration;
import com.sina.weibo.player.PlayerManager;
import com.sina.weibo.player.config.StrategyReader;
import com.sina.weibo.player.config.StrategyRegistry;
import com.sina.weibo.player.logger2.model.HttpDnsInfo;

import tv.danmaku.ijk.media.player.ffmpeg.FFMPEGHttpCallbackInfo;

public class HttpDnsResolver {

    /**
     * Built-in fallback, created on first need and then reused; it is never built while an
     * external provider is set.
     */
    private static DnsProvider resolver;
    /**
     * Set only after WBDns.init returns, so a failing init is retried on the next lookup; volatile
     * for the unlocked first check.
     */
    private static volatile boolean initialized;

    public interface DnsProvider {
        String[] resolveIps(String host);

        boolean resolveRequest(FFMPEGHttpCallbackInfo callbackInfo, String mediaId, String spanId,
                               HttpDnsInfo httpDnsInfo);

    }

    public static String[] resolveIps(String host) {
        return getResolver().resolveIps(host);
    }

    static DnsProvider getResolver() {
        // Checked on every call, so a provider set on PlayerManager later takes over from the
        // built-in one.
        DnsProvider dnsProvider = PlayerManager.getInstance().getDnsProvider();
        if (dnsProvider != null) {
            return dnsProvider;
        }
        if (resolver == null) {
            resolver = new DnsProvider() {
                @Override
                public String[] resolveIps(String host) {
                    // Ensures WBDns is configured before the first lookup on any thread.
                    initWbDns();
                    WBDns wbDns = WBDns.getInstance();
                    return wbDns.getIpsByDomain(host);
                }

                @Override
                public boolean resolveRequest(FFMPEGHttpCallbackInfo callbackInfo, String mediaId, String spanId, HttpDnsInfo httpDnsInfo) {
                    // The built-in provider ignores the span id and passes the media id on.
                    return HttpDnsHook.resolveRequest(callbackInfo, mediaId, httpDnsInfo);
                }

                //region WBDns初始化
                private void initWbDns() {
                    if (!initialized) {
                        synchronized (HttpDnsResolver.class) {
                            // Rechecked under the class lock so concurrent first lookups
                            // initialize only once.
                            if (initialized) {
                                return;
                            }
                            // Flags 0 to 8 of this reader map one to one, in order, onto the
                            // builder options below.
                            StrategyReader reader = StrategyRegistry.get(4);
                            WBDns wbDns = WBDns.getInstance();
                            WBDnsConfiguration configuration = new WBDnsConfiguration.Builder(PlayerManager.getInstance().getContext())
                                    .enableIPV6(reader.getBoolean(0))
                                    .enableLocalStore(reader.getBoolean(1))
                                    .enableConnectTimout(reader.getBoolean(2))
                                    .enableAutoClearCache(reader.getBoolean(3))
                                    .enableDetectIPV6(reader.getBoolean(4))
                                    .enableMultiHostPreload(reader.getBoolean(5))
                                    .enableAutoTriggerMultiHostUpdate(reader.getBoolean(6))
                                    .disableLocalDnsForNetworkRequest(reader.getBoolean(7))
                                    .enableLocalDnsAsynchronousLookup(reader.getBoolean(8))
                                    .setLibraryLoader(new WBDnsConfiguration.LibraryLoader() {
                                        @Override
                                        public void loadLibrary(String libraryName) {
                                            // Native libraries that WBDns asks for are loaded
                                            // through System.loadLibrary.
                                            System.loadLibrary(libraryName);

                                        }
                                    })
                                    .build();
                            wbDns.init(PlayerManager.getInstance().getContext(), configuration);
                            initialized = true;
                        }
                    }
                }
                //endregion
            };
        }
        return resolver;
    }
}
