/*
 * Client for the CDN switch call. It posts a form request with client info, optional urls and a
 * playback report, then parses the answer into new urls plus a strategy. requestCdnSwitch first
 * triggers a manifest load on the main thread and waits for it, then waits for the reporter to be
 * filled. Only after that does it send with report type 1. requestCdnSwitchReport sends report
 * type 2 with a ready-made reporter and no urls. Both end in doRequestCdnSwitch, which returns
 * null on a missing client info, a network error or any parse check that fails.
 */
package com.sina.weibo.player.strategy;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.player.logger2.RecorderRegistry;
import com.sina.weibo.player.logger2.model.LoadTask;
import com.sina.weibo.player.net.NetException;
import com.sina.weibo.player.net.NetRequest;
import com.sina.weibo.player.utils.HttpClientHolder;
import com.sina.weibo.player.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client helper for CDN url switch requests.
 */
public class VideoUrlSwitcher {
   private static final String TAG = "VideoUrlSwitcher";

   /**
    * Switch result container.
    */
   public static class SwitchResult {
      /**
       * Replacement urls in server order; when urls were sent, there are exactly as many as were
       * sent.
       */
      public List<String> urls;
      public Strategy strategy;
      public SwitchCondition extension;
   }

   /**
    * Request CDN switch with video manifest URL.
    */
   public static SwitchResult requestCdnSwitch(final String manifestUrl, JSONObject clientInfo, List<String> videoUrls, Map<String, Object> appLaunch) {
      // The manifest load is posted to the main looper and this thread blocks on the latch, so
      // calling from the main thread would stop the posted task from running until the wait times
      // out.
      final CountDownLatch manifestLatch = new CountDownLatch(1);
      new Handler(Looper.getMainLooper()).post(new Runnable() {
         @Override
         public void run() {
            HttpClientHolder.getBus().post(new LoadTask(manifestUrl, manifestLatch));
         }
      });
      try {
         // The timeout result and interruption are both ignored; the request goes ahead after at
         // most 10 seconds either way.
         manifestLatch.await(10, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
         // ignore
      }

      final CountDownLatch reporterLatch = new CountDownLatch(1);
      VideoInfoReporter reporter = new VideoInfoReporter();
      // The second wait is also capped at 10 seconds, so the call can block for about 20 seconds
      // before the network request starts.
      RecorderRegistry.fillVideoInfo(manifestUrl, reporter, reporterLatch);
      try {
         reporterLatch.await(10, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
         // ignore
      }
      int reportType = 1;
      return doRequestCdnSwitch(reportType, clientInfo, videoUrls, appLaunch, reporter);
   }

   /**
    * Request CDN switch with report type 2.
    */
   public static SwitchResult requestCdnSwitchReport(JSONObject clientInfo, VideoInfoReporter reporter) {
      int reportType = 2;
      return doRequestCdnSwitch(reportType, clientInfo, null, null, reporter);
   }

   private static SwitchResult doRequestCdnSwitch(int reportType, JSONObject clientInfo, List<String> videoUrls, Map<String, Object> appLaunch, VideoInfoReporter reporter) {
      // Client info is the only required input; urls, report and app launch params are each
      // optional.
      if (clientInfo == null) {
         return null;
      }
      try {
         NetRequest request = new NetRequest<>()
            .setMethod(2)
            .setUrl("https://api.video-player.example/2/", "!/multimedia/apply_play_strategy")
            .addHeader("Content-Type", "application/x-www-form-urlencoded")
            .addParam("client_info", clientInfo.toString());
         // Urls go out as a JSON array string; the parser below uses the same list to check the
         // response count.
         if (videoUrls != null) {
            JSONArray array = new JSONArray();
            for (String url : videoUrls) {
               array.put(url);
            }
            request.addParam("urls", array.toString());
         }
         // The report is sent only when the reporter has built its JSON.
         if (reporter != null && reporter.getJson() != null) {
            request.addParam("report", reporter.getJson().toString());
         }
         // Report type 1 comes from the manifest-driven path and 2 from the report-only path.
         request.addParam("report_type", reportType);
         request.addFormParams(appLaunch);
         request.setParser(new NetRequest.ResponseParser() {
            @Override
            public Object parse(String response) {
               return parseSwitchResult(response);
            }

            // Null unless urls, extension and a strategy are all present, the url count equals the
            // count sent (when urls were sent), and every returned url is non-empty.
            public SwitchResult parseSwitchResult(String response) {
               if (TextUtils.isEmpty(response)) {
                  Logger.logWarn(TAG, "switch video cdn url, response = null");
                  return null;
               }
               JSONArray urls = null;
               JSONObject extension = null;
               try {
                  JSONObject root = new JSONObject(response);
                  urls = root.optJSONArray("urls");
                  extension = root.optJSONObject("extension");
               } catch (JSONException e) {
                  Logger.logError(TAG, e, "switch video cdn url parse error!");
               }
               if (urls == null) {
                  Logger.logWarn(TAG, "switch video cdn url error! server not return 'urls'");
                  return null;
               }
               if (extension == null) {
                  Logger.logWarn(TAG, "switch video cdn url error! server not return 'extension'");
                  return null;
               }
               Strategy strategy = VideoStrategyUtils.parseStrategy(extension);
               if (strategy == null) {
                  Logger.logWarn(TAG, "switch video cdn url error! server not return 'strategy'");
                  return null;
               }
               // The switch condition is read from the same extension object that holds the
               // strategy.
               SwitchCondition condition = SwitchCondition.fromJson(extension);
               // Example: sending 3 urls and getting 2 back rejects the whole result; with no urls
               // sent, any count is accepted.
               if (videoUrls != null && videoUrls.size() != urls.length()) {
                  Logger.logWarn(TAG, "switch video cdn url error! 'urls' is not valid!");
                  return null;
               }
               List<String> newUrls = new ArrayList<>();
               for (int i = 0; i < urls.length(); ++i) {
                  String url = urls.optString(i);
                  if (TextUtils.isEmpty(url)) {
                     Logger.logWarn(TAG, "switch video cdn url error! 'urls' is not valid!");
                     return null;
                  }
                  newUrls.add(url);
               }
               SwitchResult result = new SwitchResult();
               result.urls = newUrls;
               result.strategy = strategy;
               result.extension = condition;
               return result;
            }
         });
         // The parser's return value becomes the execute result, so a parse failure arrives here
         // as null.
         return (SwitchResult) request.execute();
      } catch (NetException e) {
         Logger.logError(TAG, e, "switch video cdn url error!");
      }
      return null;
   }
}
