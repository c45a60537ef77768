/*
 * Helpers that build the JSON body for strategy requests and decide when a source or track
 * qualifies for a strategy switch. They also turn a CDN switch answer into live request rewrites.
 * Payload builders read the global strategy from StrategyManager and the chosen switch reason from
 * VideoStrategySwitcher, then wrap device, UA and network fields around them. For url switching,
 * collectVideoUrls gathers the urls to send, mapUrlsByPath pairs each one with the server's
 * replacement by index, and rewriteRequestHost looks up each outgoing player request in that map.
 * Where the host differs, it swaps in the replacement url and Host header.
 */
package com.sina.weibo.player.strategy;

import android.text.TextUtils;

import com.sina.weibo.player.config.StrategyRegistry;
import com.sina.weibo.player.core.PlayerPool;
import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.dash.MpdUtils;
import com.sina.weibo.player.model.TaggedValue;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.model.VideoTrack;
import com.sina.weibo.player.net.NetUtils2;
import com.sina.weibo.player.utils.DeviceInfo;
import com.sina.weibo.player.utils.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.ffmpeg.FFMPEGHttpCallbackInfo;

/**
 * Strategy/switch related utility helpers.
 */
public class VideoStrategyUtils {
   private static final String TAG = "VideoStrategyUtils";

   /**
    * Build the strategy request JSON.
    * @return request body JSON, or null if strategy is unavailable.
    */
   public static String requestStrategy() {
      // A reason object exists only when the switcher has chosen a reason; the log below fires
      // when either no strategy is held yet or a reason is pending.
      JSONObject changeReason = buildDomainReason();
      Strategy strategy = StrategyManager.getInstance().getGlobalStrategy();
      if (strategy == null || changeReason != null) {
         Logger.logDebug(TAG, "[BatchGetManifest] request video strategy -> " + getCurrentDomain() + " -> start");
      }
      // Without a global strategy nothing is sent, even if a reason exists.
      if (strategy == null) {
         return null;
      }
      return buildStrategyPayload(strategy.toString(), changeReason).toString();
   }

   /**
    * Return the label of the current switch reason.
    */
   public static String getCurrentDomain() {
      // Null when the switcher has chosen no reason, so callers must accept a null label.
      VideoStrategySwitcher.SwitchReason reason = VideoStrategySwitcher.getInstance().chooseSwitchReason();
      return reason == null ? null : reason.label;
   }

   /**
    * Get current change-strategy reason as JSON object.
    */
   public static JSONObject getChangeReason() {
      VideoStrategyDetector detector = VideoStrategyDetector.getInstance();
      PlaybackMetrics metrics = detector.getCurrentMetrics();
      return metrics == null ? null : PlaybackMetrics.toJson(metrics);
   }

   /**
    * Decide whether strategy should be requested for the track.
    */
   public static boolean isStrategyRequired(TaggedValue track) {
      // A track whose protocol cannot be resolved always needs a strategy; a resolved one needs it
      // only while switching is disabled.
      if (!hasResolvedProtocol(track)) {
         return true;
      }
      return isSwitchDisabled();
   }

   /**
    * Return true when no switch reason is chosen or the detector has none.
    */
   public static boolean isSwitchDisabled() {
      // Switching counts as enabled only when a reason is chosen and the detector has at least one
      // detector registered.
      return VideoStrategySwitcher.getInstance().chooseSwitchReason() == null
            || !VideoStrategyDetector.getInstance().hasDetectors();
   }

   /**
    * Check whether the source can be tracked for strategy switch.
    */
   public static boolean isSourceSupported(VideoSource source) {
      if (source == null) {
         return false;
      }
      if (source.getUniqueId() == null) {
         return false;
      }
      VideoTrack playTrack = source.getPlayTrack();
      if (playTrack == null) {
         return false;
      }
      String resourceType = playTrack.resourceType;
      if (TextUtils.isEmpty(resourceType)) {
         return false;
      }
      // Dash media ids are supported exactly when registry switch 73 is off; every other resource
      // type depends on whether the track came from a manifest.
      if ("dashMediaId".equals(resourceType)) {
         return !StrategyRegistry.isEnabled(73);
      }
      return playTrack.fromManifest;
   }

   /**
    * Whether a supported protocol is resolved for the track.
    */
   public static boolean hasResolvedProtocol(TaggedValue track) {
      String protocol = MpdUtils.resolveSupportProtocol(track);
      return !TextUtils.isEmpty(protocol);
   }

   /**
    * Return current strategy string.
    */
   public static String getStrategyString() {
      Strategy strategy = StrategyManager.getInstance().getGlobalStrategy();
      return strategy == null ? null : strategy.toString();
   }

   private static JSONObject buildDomainReason() {
      // Same reason lookup as getCurrentDomain; the detector's current metrics become the reason
      // description.
      VideoStrategySwitcher.SwitchReason reason = VideoStrategySwitcher.getInstance().chooseSwitchReason();
      if (reason == null) {
         return null;
      }
      PlaybackMetrics metrics = VideoStrategyDetector.getInstance().getCurrentMetrics();
      return buildReasonObject(reason.label, PlaybackMetrics.toJson(metrics));
   }

   /**
    * Build change-strategy reason object.
    */
   public static JSONObject buildReasonObject(String code, JSONObject metrics) {
      // Absent fields are simply left out, so an empty code and null metrics give an empty object;
      // null is returned only if a put throws.
      JSONObject result = new JSONObject();
      try {
         if (!TextUtils.isEmpty(code)) {
            result.put("reason_code", code);
         }
         if (metrics != null) {
            result.put("reason_desc", metrics);
         }
         return result;
      } catch (JSONException e) {
         e.printStackTrace();
      }
      return null;
   }

   /**
    * Build the payload used by the strategy request.
    */
   static JSONObject buildStrategyPayload(String strategy, JSONObject changeReason) {
      // Each device and network field is added only when non-empty, so the payload may carry any
      // subset of them.
      String cpuModel = DeviceInfo.getHardware();
      String ua = NetUtils2.getUserAgent();
      String network = NetUtils2.getNetworkTypeName();

      JSONObject result = new JSONObject();
      try {
         if (!TextUtils.isEmpty(cpuModel)) {
            result.put("cpu_model", cpuModel);
         }
         if (!TextUtils.isEmpty(ua)) {
            result.put("ua", ua);
         }
         if (!TextUtils.isEmpty(network)) {
            result.put("network", network);
         }
         if (!TextUtils.isEmpty(strategy)) {
            // The strategy string is parsed back into an object so it nests as JSON rather than as
            // an escaped string. If it does not parse, the exception ends the block and the change
            // reason is never added, though the fields already put are still returned.
            result.put("strategy", new JSONObject(strategy));
         }
         if (changeReason != null) {
            result.put("change_strategy_reason", changeReason);
         }
      } catch (JSONException e) {
         e.printStackTrace();
      }
      return result;
   }

   /**
    * Build the CDN switch request payload for domain reason.
    */
   public static JSONObject buildDomainPayload() {
      Strategy current = StrategyManager.getInstance().getGlobalStrategy();
      // Always labels the reason as DOMAIN, whatever reason the switcher would choose; when there
      // are no current metrics the object holds only reason_code.
      JSONObject changeReason = buildReasonObject(VideoStrategySwitcher.SwitchReason.DOMAIN.label, getChangeReason());
      String strategy = current == null ? null : current.toString();
      return buildStrategyPayload(strategy, changeReason);
   }

   /**
    * Parse strategy object from JSON.
    */
   static Strategy parseStrategy(JSONObject root) {
      if (root == null) {
         return null;
      }
      // Reads the nested "strategy" object; VideoUrlSwitcher passes the response's "extension"
      // object here, so the strategy sits at extension.strategy.
      JSONObject extensionObject = root.optJSONObject("strategy");
      if (extensionObject == null) {
         return null;
      }
      return Strategy.fromJson(extensionObject);
   }

   /**
    * Collect playable urls for switch request.
    */
   static List<String> collectVideoUrls(VideoSource source) {
      if (source == null) {
         return null;
      }
      VideoTrack playTrack = source.getPlayTrack();
      if (playTrack == null) {
         return null;
      }
      List<String> urls = new ArrayList<>();
      // For dash sources the urls come from the live player's tracks plus its default track, so
      // the default track's url can appear twice. With no player in the pool, an empty list is
      // returned, not null.
      if ("dashMediaId".equals(playTrack.resourceType)) {
         VideoPlayer player = PlayerPool.getInstance().findPlayer(source);
         List<VideoTrack> quality = player != null ? player.getTracks() : null;
         if (quality != null) {
            for (VideoTrack track : quality) {
               if (track != null && !TextUtils.isEmpty(track.videoUrl)) {
                  urls.add(track.videoUrl);
               }
            }
         }
         VideoTrack posterTrack = player != null ? player.getDefaultTrack() : null;
         if (posterTrack != null && !TextUtils.isEmpty(posterTrack.videoUrl)) {
            urls.add(posterTrack.videoUrl);
         }
      } else {
         // Entries with no url are skipped, so the list can be shorter than the track list. Order
         // is kept because the server's replacement urls are paired with these by position.
         List<VideoTrack> allTracks = source.getTracks();
         if (allTracks != null) {
            for (VideoTrack track : allTracks) {
               if (track != null && !TextUtils.isEmpty(track.videoUrl)) {
                  urls.add(track.videoUrl);
               }
            }
         }
      }
      return urls;
   }

   /**
    * Build host + path key for URL mapping.
    */
   static String hostAndPath(String url) {
      // On a malformed url the exception is swallowed and an empty string is returned, so every
      // malformed url maps to the same key.
      StringBuilder result = new StringBuilder();
      try {
         URL u = new URL(url);
         if (u.getHost() != null) {
            result.append(u.getHost());
         }
         if (u.getPath() != null) {
            result.append(u.getPath());
         }
      } catch (MalformedURLException e) {
         e.printStackTrace();
      }
      return result.toString();
   }

   /**
    * Build URL mapping according to path match.
    */
   static Map<String, String> mapUrlsByPath(List<String> originUrls, List<String> replaceUrls) {
      // Keys are origin host plus path, and insertion order is kept. replaceUrls must have at
      // least as many entries as originUrls, since both are read at the same index. Example: an
      // origin on host a with path /v/1.mp4 and a replacement on host b with the same path gives
      // key a/v/1.mp4, which maps to the full replacement url.
      Map<String, String> mappingUrls = new LinkedHashMap<>();
      for (int i = 0; i < originUrls.size(); i++) {
         String originUrl = originUrls.get(i);
         String replaceUrl = replaceUrls.get(i);
         URL originURI = null;
         URL replaceURI = null;
         try {
            originURI = new URL(originUrl);
            replaceURI = new URL(replaceUrl);
         } catch (MalformedURLException e) {
            // ignore
         }
         if (originURI == null || replaceURI == null) {
            continue;
         }
         // Pairs whose paths differ are dropped, so only a host change is ever applied to a
         // request.
         if (!TextUtils.equals(originURI.getPath(), replaceURI.getPath())) {
            continue;
         }
         String hostPath = hostAndPath(originUrl);
         mappingUrls.put(hostPath, replaceUrl);
      }
      return mappingUrls;
   }

   /**
    * Replace url by callback info.
    */
   static void rewriteRequestHost(FFMPEGHttpCallbackInfo httpCallbackInfo, Map<String, String> mappingUrls) {
      if (httpCallbackInfo == null) {
         return;
      }
      if (mappingUrls == null || mappingUrls.isEmpty()) {
         return;
      }
      String url = httpCallbackInfo.getRequestUrl();
      if (url == null) {
         return;
      }
      // The lookup uses the same host-plus-path key as mapUrlsByPath, so query strings do not
      // affect the match.
      String hostPath = hostAndPath(url);
      String mappingUrl = mappingUrls.get(hostPath);
      if (TextUtils.isEmpty(mappingUrl)) {
         return;
      }
      URL urlObject = null;
      try {
         urlObject = new URL(mappingUrl);
      } catch (MalformedURLException e) {
         e.printStackTrace();
      }
      if (urlObject == null) {
         return;
      }
      String newHost = urlObject.getHost();
      if (newHost == null) {
         return;
      }
      // A header set by an earlier rewrite takes priority over the original one, so repeated
      // rewrites build on the latest header.
      String originRequestHeader = httpCallbackInfo.getNewRequestHeader();
      if (TextUtils.isEmpty(originRequestHeader)) {
         originRequestHeader = httpCallbackInfo.getRequestHeader();
      }
      if (TextUtils.isEmpty(originRequestHeader)) {
         return;
      }
      Map<String, String> headers = HeaderUtils.parseHeaders(originRequestHeader);
      if (headers == null) {
         return;
      }
      String oldHost = null;
      // Header names are matched case-insensitively to find the current Host value.
      for (String key : headers.keySet()) {
         if (key != null && key.equalsIgnoreCase("Host")) {
            oldHost = headers.get(key);
            break;
         }
      }
      // When the Host already matches, only the url is replaced and the header is left as is.
      if (TextUtils.equals(newHost, oldHost)) {
         httpCallbackInfo.setNewRequestUrl(mappingUrl);
         return;
      }
      headers.put("Host", newHost);
      String newHeader = HeaderUtils.buildHeaders(headers);
      if (TextUtils.isEmpty(newHeader)) {
         return;
      }
      // The url and header are set together only after the rebuilt header is non-empty, so a
      // failed rebuild leaves the request unchanged.
      httpCallbackInfo.setNewRequestUrl(mappingUrl);
      httpCallbackInfo.setNewRequetsHeader(newHeader);
   }
}
