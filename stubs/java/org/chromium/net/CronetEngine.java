// Stand-in for Cronet's CronetEngine (org.chromium.net) as the player's downloader calls it. The served
// cronet-api has no Builder.ensureGlobalStateInitialized (that lives in Cronet's implementation), and no
// Cronet implementation runs here; the downloader of the stand-in engine uses HttpURLConnection.
package org.chromium.net;

import android.content.Context;

public abstract class CronetEngine {

    public static class Builder {
        private static volatile boolean globalStateInitialized;
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Sets up the process-wide network state once.
         */
        public void ensureGlobalStateInitialized() {
            globalStateInitialized = true;
        }
    }
}
