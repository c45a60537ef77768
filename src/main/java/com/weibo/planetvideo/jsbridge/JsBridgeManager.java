/*
 * Runs the native side of the page's WeiboJSBridge. Bridge URIs or transfer-data JSON are decoded
 * into JsBridgeRequest lists, each request passes SecurityChecker, then "call" messages run a
 * freshly created BridgeAction while "register" and "unregister" start or stop a cached Lifecycle
 * listener. Replies are built as JsBridgeResponse JSON, posted to the main thread and evaluated as
 * WeiboJSBridge._handleMessage(...) in the WebView. Core listeners are created in the constructor,
 * started by attach and stopped together with every registered listener by detach; release sets
 * the destroyed flag, which turns queued script evaluations and queue flushes into no-ops.
 */
package com.weibo.planetvideo.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.wbs.webkit.WebView;
import com.weibo.exttask.AsyncTaskRunner;
import com.weibo.exttask.AsyncUtils;
import com.weibo.exttask.ExtendedAsyncTask;
import com.weibo.planetvideo.browser.actions.BrowserHost;
import com.weibo.planetvideo.browser.util.WebViewUtils;
import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.framework.utils.Base642;
import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.jsbridge.check.SecurityChecker;
import com.weibo.planetvideo.jsbridge.listener.BridgeAction;
import com.weibo.planetvideo.jsbridge.listener.Lifecycle;
import com.weibo.planetvideo.jsbridge.models.JsBridgeRequest;
import com.weibo.planetvideo.jsbridge.models.JsBridgeResponse;
import com.weibo.planetvideo.jsbridge.models.JsBridgeStatus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsBridgeManager {

    private Map<String, Lifecycle> coreListeners;// 核心监听
    /**
     * Holds at most one instance per action name, so a repeated register reuses the running
     * listener instead of creating another.
     */
    private Map<String, Lifecycle> actionInstances; // action对应的instance
    private Handler mainHandler;
    /**
     * The bridge script with a "javascript:" prefix; stays null until a load produces non-empty
     * text, after which loadScript answers from it directly.
     */
    private String wbjsScript;

    private ScriptLoadTask loadTask;
    private ScriptLoadListener scriptListener;
    private Runnable pendingRunnable;
    /**
     * Set by attach and cleared by detach; sendResponse does nothing while it is null.
     */
    private WebView webView;
    private BrowserHost host;
    /**
     * Checked by flushMessageQueue and by each queued EvaluateJsRunnable at run time.
     */
    private boolean destroyed;

    public interface ScriptLoadListener {
        void onScriptReady(String script);
    }

    public JsBridgeManager(BrowserHost host) {
        this.coreListeners = new HashMap<>();
        this.actionInstances = new HashMap<>();
        this.mainHandler = new Handler(Looper.getMainLooper());

        this.host = host;
        this.registerCoreListeners();
    }

    /**
     * 解析bridge uri中的场景和Base64编码的消息并分发
     */
    public void dispatchUri(StatisticsActivity activity, WebView view, Uri uri) {
        // Element 0 is the scene and element 1 the Base64-encoded JSON array of messages.
        String[] sources = parseUriParts(uri);
        if (sources == null) {
            return;
        }
        String scene = sources[0];
        String json = sources[1];
        List<JsBridgeRequest> dispatchList = parseMessages(json, true);
        this.dispatchScene(activity, view, scene, dispatchList);
    }

    public void loadScript(Context context, ScriptLoadListener listener) {
        // Each call replaces the listener, so when a task already running finishes, only the
        // latest caller is notified.
        this.scriptListener = listener;
        if (!TextUtils.isEmpty(wbjsScript)) {
            if (scriptListener != null) {
                scriptListener.onScriptReady(wbjsScript);
            }
            return;
        }

        // A running load is not restarted; a finished one whose result was empty left wbjsScript
        // unset, so the next call starts a new task.
        if (loadTask != null && loadTask.getStatus() == ExtendedAsyncTask.Status.RUNNING) {
            return;
        }

        loadTask = new ScriptLoadTask(context);
        AsyncTaskRunner.getInstance().execute(loadTask, AsyncUtils.Business.CPU);
    }

    private void registerCoreListeners() {
        // 注册核心监听
        coreListeners.putAll(JsActionRegistry.createInitialEvents());
    }

    public void attach(Activity activity, WebView view) {
        if (view == null) {
            return;
        }
        // Core listeners are initialised and started on every attach, so attach and detach are
        // expected to alternate.
        this.webView = view;
        // 启动核心监听
        startCoreListeners(activity);
    }

    public void detach(Activity activity, WebView view) {
        if (view == null) {
            return;
        }
        // 注销所有action及核心监听
        stopAllActions();
        stopCoreListeners(activity);
        this.webView = null;
    }

    public void release() {
        // Release does not stop listeners; detach must do that. The flag only silences script
        // evaluation.
        this.destroyed = true;

        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }

        if (this.pendingRunnable != null) {
            this.mainHandler.removeCallbacks(pendingRunnable);
        }

        this.scriptListener = null;
    }

    /**
     * Listeners receive this manager in init and push their events through here as "event"
     * messages to the currently attached view.
     */
    public void sendResponse(JsBridgeRequest message, JsBridgeStatus status) {
        if (webView == null) {
            return;
        }
        if (!checkAccess(webView, message)) {
            return;
        }
        sendEvent(webView, message, status);
    }

    private boolean checkAccess(WebView view, JsBridgeRequest message) {
        String url = view.getUrl();
        // The request's api name is overwritten with the page's current URL, so the security check
        // judges the page that is loaded now.
        message.setApiName(url);
        SecurityChecker checker = SecurityChecker.getInstance(host.getBaseActivity());
        // 1 是通过
        int success = checker.checkAccess(message);
        // A refused request gets a callback carrying STATUS_CODE_ILLEGAL_ACCESS, and false tells
        // the caller to send nothing else.
        if (success != 1) {
            JsBridgeStatus status = new JsBridgeStatus();
            status.setCode(JSBridgeStatusCode.STATUS_CODE_ILLEGAL_ACCESS);
            status.setSuccess(true);
            this.sendCallback(view, message, status);
            return false;
        }
        return true;
    }

    public void onTransferData(StatisticsActivity activity, WebView view, String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        JSONObject params = null;
        try {
            // The payload is a JSON object with "scene" and "data"; unlike the URI path, "data" is
            // plain JSON text, not Base64. Malformed JSON is logged and dropped.
            params = new JSONObject(json);
        } catch (JSONException e) {
            LogUtils.e("JSBridgeManager", "onJSBridgeTransferData", e);
        }
        if (params == null) {
            return;
        }
        String scene = params.optString("scene");
        String data = params.optString("data");
        List<JsBridgeRequest> dispatchList = parseMessages(data, false);
        this.dispatchScene(activity, view, scene, dispatchList);
    }

    private String[] parseUriParts(Uri uri) {
        // A URI without path segments is rejected before the path is read.
        if (uri.getPathSegments().size() == 0) {
            return null;
        }
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // The path must split on "&" into exactly two parts. Example:
        // "/SCENE_MESSAGEQUEUE&<base64>" gives ["/SCENE_MESSAGEQUEUE", "<base64>"], and the "/"
        // removal then yields the scene SCENE_MESSAGEQUEUE.
        String[] sources = path.split("&");
        if (sources == null || sources.length != 2) {
            return null;
        }
        String scene = sources[0];
        if (!TextUtils.isEmpty(scene) && scene.startsWith("/")) {
            // replace drops every "/" in the scene, not only the leading one.
            scene = scene.replace("/", "");
            sources[0] = scene;
        }
        return sources;
    }

    /**
     * 对data里面的多条消息进行解析，得到每次需要消息
     */
    private List<JsBridgeRequest> parseMessages(String json, boolean isBase64) {
        // Always returns a list, never null: empty input or JSON that is not an array gives an
        // empty list.
        List<JsBridgeRequest> dispatchList = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return dispatchList;
        }
        if (isBase64) {
            byte[] bytes = Base642.decode(json.getBytes());
            // The decoded bytes are turned into text with the platform default charset.
            json = new String(bytes);
        }
        JSONArray list = null;
        try {
            list = new JSONArray(json);
        } catch (JSONException e) {
            LogUtils.printStackTrace(e);
        }
        if (list == null) {
            return dispatchList;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            JsBridgeRequest message = JsBridgeRequest.parse(item);
            // Entries for which JsBridgeRequest.parse returns null are skipped; the rest keep
            // their array order.
            if (message == null) {
                continue;
            }
            dispatchList.add(message);
        }
        return dispatchList;
    }

    /**
     * 消息只有一个场景即：消息队列场景
     */
    private void dispatchScene(StatisticsActivity activity, WebView view, String scene, List<JsBridgeRequest> dispatchList) {
        // Any other scene is dropped without a reply.
        if ("SCENE_MESSAGEQUEUE".equals(scene)) {
            dispatchMessages(activity, view, dispatchList);
        }
    }

    private void dispatchMessages(StatisticsActivity activity, WebView view, List<JsBridgeRequest> dispatchList) {
        for (int i = 0; i < dispatchList.size(); i++) {
            JsBridgeRequest message = dispatchList.get(i);
            dispatchMessage(activity, view, message);
        }
    }

    private void dispatchMessage(StatisticsActivity activity, WebView view, JsBridgeRequest message) {
        // Each message is checked on its own, so one refused message does not stop the others in
        // the same batch.
        String url = view.getUrl();
        message.setApiName(url);

        String msgType = message.getMsgType();
        // 检查js注册权限
        SecurityChecker checker = SecurityChecker.getInstance(host.getBaseActivity());
        // 1 是通过
        int success = checker.checkAccess(message);
        if (success != 1) {
            JsBridgeStatus status = new JsBridgeStatus();
            status.setCode(JSBridgeStatusCode.STATUS_CODE_ILLEGAL_ACCESS);
            status.setSuccess(true);
            this.sendCallback(view, message, status);
            return;
        }
        // An unrecognised msgType passes the check but gets no reply at all.
        if ("call".equals(msgType)) {
            callAction(activity, view, message);
        } else if ("register".equals(msgType)) {
            registerAction(activity, view, message);
        } else if ("unregister".equals(msgType)) {
            unregisterAction(activity, view, message);
        }
    }

    private void callAction(StatisticsActivity activity, WebView view, JsBridgeRequest message) {
        // Every call builds a new action object; the ActionResponder ties its result to this view
        // and message.
        BridgeAction action = JsActionRegistry.createAction(message.getAction());
        if (action != null) {
            BridgeAction.ResultCallback resultCallback = new ActionResponder(view, message);
            action.startAction(activity, this.host, message, resultCallback);
        } else {
            // A name missing from the registry, or one whose class cannot be created, is answered
            // with STATUS_CODE_ACTION_NOT_FOUND.
            JsBridgeStatus status = new JsBridgeStatus();
            status.setCode(JSBridgeStatusCode.STATUS_CODE_ACTION_NOT_FOUND);
            status.setSuccess(true);
            this.sendCallback(view, message, status);
        }
    }

    private void registerAction(Activity activity, WebView view, JsBridgeRequest message) {
        boolean success = true;
        String action = message.getAction();
        Lifecycle instance = actionInstances.get(action);
        // Example: the first register of "visibilityChange" creates, stores, initialises and
        // starts the listener, then replies OK; a second register finds the cached instance and
        // only replies OK, without restarting it.
        if (instance == null) {
            instance = JsActionRegistry.createEvent(action);
            if (instance == null) {
                success = false;
            } else {
                // The instance is stored before init and start run.
                actionInstances.put(action, instance);
                instance.init(activity, this.host, this);
                instance.start();
            }
        }
        if (success) {
            JsBridgeStatus status = new JsBridgeStatus();
            status.setCode(JSBridgeStatusCode.STATUS_CODE_OK);
            status.setSuccess(false);
            this.sendCallback(view, message, status);
        } else {
            JsBridgeStatus status = new JsBridgeStatus();
            status.setCode(JSBridgeStatusCode.STATUS_CODE_ACTION_NOT_FOUND);
            status.setSuccess(true);
            this.sendCallback(view, message, status);
        }
    }

    private void unregisterAction(Activity activity, WebView view, JsBridgeRequest message) {
        boolean success = false;
        String action = message.getAction();
        Lifecycle instance = actionInstances.get(action);
        // Only a registered name can be unregistered; the listener is stopped, destroyed and
        // removed, in that order.
        if (instance != null) {
            instance.stop();
            instance.destory();
            actionInstances.remove(action);
            success = true;
        }
        if (success) {
            JsBridgeStatus status = new JsBridgeStatus();
            status.setCode(JSBridgeStatusCode.STATUS_CODE_OK);
            status.setSuccess(false);
            this.sendCallback(view, message, status);
        } else {
            JsBridgeStatus status = new JsBridgeStatus();
            status.setCode(JSBridgeStatusCode.STATUS_CODE_ACTION_NOT_FOUND);
            status.setSuccess(true);
            this.sendCallback(view, message, status);
        }
    }

    public void stopAllActions() {
        Set<String> keys = actionInstances.keySet();
        // The map is cleared after the loop instead of removing entries inside it, which would
        // break iteration over the key set.
        for (String k : keys) {
            Lifecycle instance = actionInstances.get(k);
            if (instance != null) {
                instance.stop();
                instance.destory();
            }
        }
        actionInstances.clear();
    }

    private void startCoreListeners(Activity activity) {
        Set<Map.Entry<String, Lifecycle>> pairs = coreListeners.entrySet();
        for (Map.Entry<String, Lifecycle> entry : pairs) {
            Lifecycle listener = entry.getValue();
            // Passing this manager lets the listener call sendResponse later.
            listener.init(activity, this.host, this);
            listener.start();
        }
    }

    private void stopCoreListeners(Activity activity) {
        Set<Map.Entry<String, Lifecycle>> pairs = coreListeners.entrySet();
        for (Map.Entry<String, Lifecycle> entry : pairs) {
            Lifecycle listener = entry.getValue();
            // Stopped listeners stay in the map, so a later attach re-initialises and restarts the
            // same objects.
            listener.stop();
            listener.destory();
        }
    }

    private String readWbjsScript(Context context) {
        StringBuffer buffer = new StringBuffer();
        InputStream input = null;
        InputStreamReader sInputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            // Reads the bundled wbjs.js asset line by line and joins the lines with no separator
            // after the "javascript:" prefix.
            input = context.getAssets().open("wbjs.js");
            sInputStreamReader = new InputStreamReader(input);
            bufferedReader = new BufferedReader(sInputStreamReader);
            String line = bufferedReader.readLine();
            buffer.append("javascript:");
            while (line != null) {
                buffer.append(line);
                line = bufferedReader.readLine();
            }
        } catch (IOException e) {
            // On an IOException the text read so far is returned; if the asset cannot be opened
            // the buffer stays empty, which onScriptLoaded ignores.
            LogUtils.printStackTrace(e);
        } finally {
            try {
                // Readers are closed outermost first, each null-checked because the open may have
                // failed partway.
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (sInputStreamReader != null) {
                    sInputStreamReader.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                LogUtils.printStackTrace(e);
            }
        }
        return buffer.toString();
    }

    /**
     * Captures the view and message at call time, so an action's result returns to the WebView
     * that sent the request even if attach has since set another view.
     */
    private class ActionResponder implements BridgeAction.ResultCallback {

        private WebView webView;
        private JsBridgeRequest message;

        public ActionResponder(WebView view, JsBridgeRequest message) {
            this.webView = view;
            this.message = message;
        }

        @Override
        public void onResult(JsBridgeStatus status) {
            sendCallback(webView, message, status);
        }

    }

    public static boolean isInvokeUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        Uri _uri = Uri.parse(uri);
        String host = _uri.getHost();
        // Only the URI host is compared; scheme and path are ignored, e.g. any scheme with host
        // bridge_invoke_message counts.
        if ("bridge_invoke_message".equals(host)) {
            return true;
        }
        return false;
    }

    public static boolean isTransferUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        Uri _uri = Uri.parse(uri);
        String host = _uri.getHost();
        if ("bridge_transfer_data".equals(host)) {
            return true;
        }
        return false;
    }

    public static boolean isInitUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        Uri _uri = Uri.parse(uri);
        String host = _uri.getHost();
        if ("bridge_initialize".equals(host)) {
            return true;
        }
        return false;
    }

    public void flushMessageQueue(WebView view) {
        if (destroyed) {
            return;
        }
        // Asks the page to hand over its queued messages, which come back through the invoke URI
        // or transfer data.
        WebViewUtils.evaluateJs(view, "javascript:WeiboJSBridge._messageQueue()", null);
    }

    private void sendCallback(WebView view, JsBridgeRequest message, JsBridgeStatus status) {
        this.sendMessage("callback", view, message, status);
    }

    private void sendEvent(WebView view, JsBridgeRequest message, JsBridgeStatus status) {
        this.sendMessage("event", view, message, status);
    }

    private void sendMessage(String msgType, WebView view, JsBridgeRequest message, JsBridgeStatus status) {
        String messageJSON = buildMessageJson(msgType, message, status);
        // The JSON is placed directly as the call's argument, so it is evaluated as a JavaScript
        // object literal.
        String loadUrl = "javascript:WeiboJSBridge._handleMessage(" + messageJSON + ")";
        // 构造javascript回调函数
        EvaluateJsRunnable runnable = new EvaluateJsRunnable(view, loadUrl);
        // Posting to the main-looper handler lets actions answer from any thread while the WebView
        // is only touched on the main thread.
        mainHandler.post(runnable);
    }

    private String buildMessageJson(String msgType, JsBridgeRequest message, JsBridgeStatus status) {
        // The callback id the page gave with its call.
        String callbackId = message.getCallbackId();
        JsBridgeResponse responseMessage = new JsBridgeResponse();
        responseMessage.setMsgType(msgType); // 消息类型
        responseMessage.setCallbackId(callbackId); // 回调id
        responseMessage.setEventName(message.getAction()); // 事件名称
        responseMessage.setStatus(status); // 执行结果
        return responseMessage.toJson();
    }

    private class EvaluateJsRunnable implements Runnable {

        private WebView webView;
        private String script;

        public EvaluateJsRunnable(WebView webView, String script) {
            this.webView = webView;
            this.script = script;
        }

        @Override
        public void run() {
            // Checked when the runnable runs, not when it was posted, so replies queued before
            // release are dropped.
            if (destroyed) {
                return;
            }
            WebViewUtils.evaluateJs(this.webView, this.script, null);
        }

    }

    private class ScriptLoadTask extends ExtendedAsyncTask {

        private Context context;

        public ScriptLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected Object doInBackground(Object[] arguments) {
            // The task's arguments are not used; the text always comes from the asset.
            return loadScriptText((String[]) arguments);
        }

        @Override
        protected void onPostExecute(Object result) {
            onScriptLoaded((String) result);
        }

        protected String loadScriptText(String... arguments) {
            return readWbjsScript(context);
        }

        protected void onScriptLoaded(String result) {
            // Empty text is not cached and no listener is notified, leaving a later loadScript
            // free to try again.
            if (!TextUtils.isEmpty(result)) {
                wbjsScript = result;
                if (scriptListener != null) {
                    scriptListener.onScriptReady(wbjsScript);
                }
            }
        }

    }

}
