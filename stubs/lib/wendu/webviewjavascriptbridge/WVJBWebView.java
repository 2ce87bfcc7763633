// Stands in for the WebView JavaScript bridge library (wendu.webviewjavascriptbridge), which is not served.
package wendu.webviewjavascriptbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A WebView whose page and native code call each other's handlers by name. Messages are JSON:
 * a call is {handlerName, data, callbackId}, an answer is {responseId, responseData}. The page
 * sends them through the JavaScript interface "WVJBInterface"; native code sends them with
 * WebViewJavascriptBridge._handleMessageFromNative(message), which the script injected on each
 * page finish defines (it fires the document event "WebViewJavascriptBridgeReady" when in place).
 */
public class WVJBWebView extends WebView {

    public interface WVJBResponseCallback<T> {
        void onResult(T data);
    }

    public interface WVJBHandler<T, R> {
        void handler(T data, WVJBResponseCallback<R> callback);
    }

    private static final String TAG = "WVJBWebView";

    private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var h={},c={},n=0;function s(m){WVJBInterface.send(JSON.stringify(m));}"
            + "window.WebViewJavascriptBridge={registerHandler:function(a,f){h[a]=f;},"
            + "callHandler:function(a,d,f){if(typeof d=='function'){f=d;d=null;}var m={handlerName:a,data:d};"
            + "if(f){m.callbackId='js_'+(++n);c[m.callbackId]=f;}s(m);},"
            + "_handleMessageFromNative:function(m){if(m.responseId){var f=c[m.responseId];"
            + "delete c[m.responseId];if(f)f(m.responseData);return;}var g=h[m.handlerName];"
            + "if(g)g(m.data,function(r){if(m.callbackId)s({responseId:m.callbackId,responseData:r});});}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

    private final Map<String, WVJBHandler<Object, Object>> handlers = new HashMap<>();
    private final Map<String, WVJBResponseCallback<Object>> responseCallbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Scripts for the page wait here until the bridge of the current page is injected.
    private List<String> pending = new ArrayList<>();
    private WebViewClient client;
    private long uniqueId;

    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Receiver(), "WVJBInterface");
        super.setWebViewClient(new BridgeClient());
    }

    @SuppressWarnings("unchecked")
    public <T, R> void registerHandler(String handlerName, WVJBHandler<T, R> handler) {
        handlers.put(handlerName, (WVJBHandler<Object, Object>) handler);
    }

    public void callHandler(String handlerName) {
        callHandler(handlerName, null, null);
    }

    public void callHandler(String handlerName, Object data) {
        callHandler(handlerName, data, null);
    }

    @SuppressWarnings("unchecked")
    public <T> void callHandler(final String handlerName, final Object data, final WVJBResponseCallback<T> callback) {
        runOnMain(() -> {
            JSONObject message = new JSONObject();
            try {
                message.put("handlerName", handlerName);
                message.put("data", toJson(data));
                if (callback != null) {
                    String callbackId = "native_" + (++uniqueId);
                    responseCallbacks.put(callbackId, (WVJBResponseCallback<Object>) callback);
                    message.put("callbackId", callbackId);
                }
            } catch (JSONException e) {
                Log.w(TAG, "callHandler " + handlerName, e);
                return;
            }
            send(message);
        });
    }

    /** The client gets every page event; the bridge keeps its own client in front of it. */
    @Override
    public void setWebViewClient(WebViewClient client) {
        this.client = client;
    }

    private void receive(String text) {
        JSONObject message;
        try {
            message = new JSONObject(text);
        } catch (JSONException e) {
            Log.w(TAG, "bad message " + text, e);
            return;
        }
        if (message.has("responseId")) {
            WVJBResponseCallback<Object> callback = responseCallbacks.remove(message.optString("responseId"));
            if (callback != null) {
                callback.onResult(fromJson(message.opt("responseData")));
            }
            return;
        }
        String handlerName = message.optString("handlerName");
        WVJBHandler<Object, Object> handler = handlers.get(handlerName);
        if (handler == null) {
            Log.w(TAG, "no handler registered for " + handlerName);
            return;
        }
        final String callbackId = message.isNull("callbackId") ? null : message.optString("callbackId");
        handler.handler(fromJson(message.opt("data")), result -> {
            if (callbackId != null) {
                respond(callbackId, result);
            }
        });
    }

    private void respond(String callbackId, Object result) {
        JSONObject message = new JSONObject();
        try {
            message.put("responseId", callbackId);
            message.put("responseData", toJson(result));
        } catch (JSONException e) {
            Log.w(TAG, "answer to " + callbackId, e);
            return;
        }
        runOnMain(() -> send(message));
    }

    private void send(JSONObject message) {
        String json = message.toString().replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        String script = "WebViewJavascriptBridge._handleMessageFromNative(" + json + ");";
        if (pending != null) {
            pending.add(script);
        } else {
            evaluateJavascript(script, null);
        }
    }

    private void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    private static Object toJson(Object value) {
        Object wrapped = JSONObject.wrap(value);
        return wrapped != null ? wrapped : String.valueOf(value);
    }

    // Objects and arrays reach the handlers as their JSON text; strings, numbers and booleans as they are.
    private static Object fromJson(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        return value instanceof JSONObject || value instanceof JSONArray ? value.toString() : value;
    }

    private final class Receiver {
        @JavascriptInterface
        public void send(final String message) {
            mainHandler.post(() -> receive(message));
        }
    }

    private final class BridgeClient extends WebViewClient {
        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return client != null && client.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return client != null && client.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (pending == null) {
                pending = new ArrayList<>();
            }
            if (client != null) {
                client.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            evaluateJavascript(BRIDGE_JS, null);
            List<String> queued = pending;
            pending = null;
            if (queued != null) {
                for (String script : queued) {
                    evaluateJavascript(script, null);
                }
            }
            if (client != null) {
                client.onPageFinished(view, url);
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (client != null) {
                client.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (client != null) {
                client.onReceivedError(view, request, error);
            }
        }
    }
}
