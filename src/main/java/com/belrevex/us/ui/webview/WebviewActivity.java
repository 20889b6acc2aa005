/*
 * A screen that opens a URL passed in the intent inside a ProgressWebView, under a title bar with
 * a close button. onCreate first reads the extras and binds the views, and only then sets up the
 * WebView and registers a broadcast receiver, because the WebView setup needs both the view and
 * the URL. onDestroy detaches and destroys the WebView and unregisters the receiver. A main-thread
 * handler delivers stored response data to a pending bridge callback when message 1 arrives.
 */
package com.belrevex.us.ui.webview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.us.R;
import com.belrevex.us.widget.loading.LoadingDialogManager;

import java.util.Map;

public class WebviewActivity extends Activity {
    protected static final String TAG = "WebviewActivity";
    public static final int FROM_WEBVIEW = 1;
    public static final String EXTRA_FROM = "FROM";

    private int from;//来源界面

    private BridgeWebViewClient.CallBackFunction callback = null;
    /**
     * Created on the activity's thread, so messages run on the main looper. Message 1 dismisses
     * the loading dialog and hands responseData to pendingCallback once, then clears it so it
     * cannot fire twice.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    LoadingDialogManager.dismiss();
                    if (pendingCallback != null) {
                        pendingCallback.onCallBack(responseData);
                        pendingCallback = null;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    ViewGroup container;

    private String url;       //url地址

    private String title;     //title名称
    private TextView  titleView;  //title显示view对象
    private LinearLayout rootLayout;
    private ProgressWebView webView;    //webview控件

    private byte[] shareIcon;       //分享图标
    private String shareText;       //分享文本内容

    /**
     * Starts empty, so a callback fired before any response receives an empty string rather than
     * null.
     */
    private String responseData = "";   // h5回调数据
    private String newsId;              //消息id
    private String pendingValue = null;
    private Map<String, String> extraParams = null;
    private BridgeWebViewClient.CallBackFunction pendingCallback = null;

    private String shareUrl;

    private static final int[] PROGRESS_LEVELS = new int[]{20, 100, 370,
            760, 1360, 2560};
    private Context context = this;
    private com.google.gson.Gson gson = new com.google.gson.Gson();

	/**
	 * js交互对象
	 */
	class JsBridge {
		private Context context;

		public JsBridge(Context context) {
			this.context = context;
		}

		/**
		 * 网页显示提示信息
		 */
		@JavascriptInterface
		public void showToast(String msg) {
			// Shows text sent by the page as a short toast.
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}

	}

    /**
     * 初始化webview控件
     */
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        // Wide viewport with overview mode fits the page to the screen width, and zoom lets the
        // user scale it.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // JavaScript must be on for the page scripts and the bridge client to work.
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.loadUrl(url);

        webViewClient = new DefaultWebViewClient(webView);
        webViewClient.setup();
        webView.setWebViewClient(webViewClient);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first, because initWebView uses the url field and the webView
        // reference set there.
        initViews();
        init();
    }

    /**
     * 初始化webview并注册广播
     */
    protected void init() {
        initWebView();
        registerBroadcast();
    }

    /**
     * 跳转参数
     */
    protected void initViews() {
        // Any missing string extra becomes null. For example, a missing title leaves the title
        // view blank.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        shareUrl = getIntent().getStringExtra("shareUrl");
        shareText = getIntent().getStringExtra("shareText");
        shareIcon = getIntent().getByteArrayExtra("shareIcon");
        newsId = getIntent().getStringExtra("news_id");
        // Defaults to 0 when the extra is absent. FROM_WEBVIEW is 1.
        from = getIntent().getIntExtra(EXTRA_FROM, 0);

        setContentView(R.layout.webview);
        rootLayout = (LinearLayout) this.findViewById(R.id.layout);
        webView = (ProgressWebView) findViewById(R.id.webview);

        titleView = (TextView) findViewById(R.id.title_name);
        titleView.setText(title);

        findViewById(R.id.close_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void onClickBack(View view) {
        finish();
    }

    /**
     * 左侧按钮关闭
     */
    public void onLeftClick() {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is detached from its parent before being destroyed.
            rootLayout.removeView(webView);
            webView.clearCache(true);
            webView.destroy();
        }
        // Pairs with registerBroadcast in init. unregisterReceiver throws if the receiver was
        // never registered.
        unregisterBroadcast();
        super.onDestroy();
    }

    /**
     * 注册广播
     */
    private void registerBroadcast() {
        // The receiver is kept in a field so onDestroy can unregister the same instance.
        receiver = new EmptyReceiver();
        IntentFilter filter = new IntentFilter();
        registerReceiver(receiver, filter);
    }

    private void unregisterBroadcast(){
        unregisterReceiver(receiver);
    }

    private EmptyReceiver receiver;
    private class EmptyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    private BridgeWebViewClient webViewClient;
    /**
     * Wraps the bridge client around the given WebView with a handler that takes no action on
     * incoming data. Both overrides pass straight to the superclass.
     */
    class DefaultWebViewClient extends BridgeWebViewClient {
        public DefaultWebViewClient(WebView webView) {
            super(webView,new BridgeWebViewClient.BridgeHandler(){

                @Override
                public void handle(Object data, BridgeWebViewClient.CallBackFunction function) {
                }
            });
            setup();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }


    }
}
