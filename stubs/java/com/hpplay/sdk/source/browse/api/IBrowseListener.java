package com.hpplay.sdk.source.browse.api;

import java.util.List;

/**
 * Stand-in for the Lelink casting SDK's browse listener (com.hpplay, not served on Maven Central).
 * resultCode 1 is success.
 */
public interface IBrowseListener {
    void onBrowse(int resultCode, List<LelinkServiceInfo> infos);
}
