package com.belrevex.us.ui.webview;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * WebViewClient that carries messages between the page and the app. setup() gives the page the
 * JavaScript object "bridge": bridge.send(data, callbackName) hands data to the BridgeHandler on
 * the main thread, and the answer the handler passes to its CallBackFunction is handed back to
 * the page's function callbackName (when one is named).
 */
public class BridgeWebViewClient extends WebViewClient {

	private WebView webView;
	private BridgeHandler handler;
	private boolean isSetup;

	public BridgeWebViewClient(WebView webView, BridgeHandler handler) {
		this.webView = webView;
		this.handler = handler;
	}

	/**
	 * Adds the page's "bridge" object once; later calls change nothing.
	 */
	public void setup() {
		if (isSetup || webView == null) {
			return;
		}
		isSetup = true;
		webView.addJavascriptInterface(new PageBridge(), "bridge");
	}

	public class PageBridge {
		@JavascriptInterface
		public void send(final String data, final String callbackName) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					if (handler == null) {
						return;
					}
					handler.handle(data, new CallBackFunction() {
						@Override
						public void onCallBack(String response) {
							if (callbackName != null && callbackName.length() > 0) {
								webView.loadUrl("javascript:" + callbackName + "("
										+ JSONObject.quote(response) + ")");
							}
						}
					});
				}
			});
		}
	}

	public interface BridgeHandler {
		void handle(Object data, CallBackFunction function);
	}

	public interface CallBackFunction {
		void onCallBack(String data);
	}
}
