package com.sina.weibo.camerakit.effectfilter;

/**
 * The image filters the kit knows, by asset id.
 */
public class WBGPUImageAssetsType {
    public enum filterTypeMode {
        WBGPUImageEffectNone(0);

        private final int filterId;

        filterTypeMode(int filterId) {
            this.filterId = filterId;
        }

        public int getFilterId() {
            return filterId;
        }
    }
}
