package com.sellelor.uc.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.biz.cloud.CloudFileManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 页面加载完成后注入本地js文件，主要用于Android与JS进行交互
 */
@SuppressLint("SetJavaScriptEnabled")
public class BridgeWebView extends WebView {

    private final String TAG = "BridgeWebView";
    
	/**
	 * 要加载的本地js文件
	 */
	String toLoadJs = "UCJavaScriptBridge.js";
	/**
	 * 请求的回调集合
	 */
	Map<String, ResponseCallback> responseCallbacks = new HashMap<String, ResponseCallback>();
	/**
	 * 接口拦截器集合
	 */
	Map<String, MessageHandler> messageHandlers = new HashMap<String, MessageHandler>();
	/**
	 * 默认接口拦截器
	 */
	MessageHandler defaultHandler = new DefaultMessageHandler();

	private PageLoadListener pageLoadListener;
	private Context context;

	/**
	 * 消息发送集合
	 */
    List<BridgeMessage> startupMessage = new ArrayList<BridgeMessage>();

    public BridgeWebView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public void setDefaultHandler(MessageHandler handler) {
       this.defaultHandler = handler;
    }

    /**
     * 初始化设置webview
     */
    @SuppressLint("NewApi")
	private void init() {
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        this.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= 19
                && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        this.setWebViewClient(new BridgeWebViewClient());
    }

    /**
     * 处理Js传过来的数据
     * 
     * @param url
     */
    public void handleJSCall(String url) {
        BridgeMessage message;
        try {
            message = BridgeMessage.fromJson(url);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        String callbackId = message.getJavaCallbackId();
        if (!TextUtils.isEmpty(callbackId)) {
            ResponseCallback responseCallback = responseCallbacks.get(callbackId);
            String responseData = message.getResponseData();
            if (responseCallback != null) {
                responseCallback.onResponse(responseData);
                responseCallbacks.remove(callbackId);
            }
        } else {
            final String jsCallbackId = message.getJsCallbackId();
            ResponseCallback responseCallback;
            if (!TextUtils.isEmpty(jsCallbackId)) {
                responseCallback = new ResponseCallback(){
                    @Override
                    public void onResponse(String data) {
                    	
                        BridgeMessage responseMessage = new BridgeMessage();
                        String status = null;
                        if(data.startsWith("success:")){
                        	data = data.substring("success:".length());
                        	status = "success";
                        } else if(data.startsWith("fail:")){
                        	data = data.substring("fail:".length());
                        	status = "fail";
                        } else if(data.startsWith("complete:")){
                        	data = data.substring("complete:".length());
                        	status = "complete";
                        } else if(data.startsWith("cancel:")){
                        	data = data.substring("cancel:".length());
                        	status = "cancel";
                        } else if(data.startsWith("trigger:")){
                        	data = data.substring("trigger:".length());
                        	status = "trigger";
                        }
                        
                        responseMessage.setJsCallbackId(jsCallbackId);
                        responseMessage.setResponseData(data);
                        if(status != null) {
                        	responseMessage.setHandlerName(status);
                        }
                        queueMessage(responseMessage);
                    }
                };
            } else {
                responseCallback = new ResponseCallback() {
                    @Override
                    public void onResponse(String data) {
                        // no-op
                    }
                };
            }
            MessageHandler handler;
            if (!TextUtils.isEmpty(message.getHandlerName())) {
                handler = messageHandlers.get(message.getHandlerName());
            } else {
                handler = defaultHandler;
            }
            if (handler != null){
                handler.handle(message.getData(), responseCallback);
            }
        }
    }

	/**
	 * 处理Js返回的数据
	 * 
	 * @param url
	 */
	public void handleJSReturnData(String url) {
		String functionName = JsUtils.getReturnFunctionName(url);
		ResponseCallback resp = responseCallbacks.get(functionName);
		String data = JsUtils.getReturnData(url);
		if (resp != null) {
			resp.onResponse(data);
			responseCallbacks.remove(functionName);
		}
	}

	/**
	 * 发送数据
	 * 
	 * @param data
	 */
	public void send(String data) {
		send(data, null);
	}

	/**
	 * 发送数据并返回回调
	 * 
	 * @param data
	 * @param responseCallback
	 */
	public void send(String data, ResponseCallback responseCallback) {
		doSend(null, data, responseCallback);
	}

	/**
	 * 发送数据
	 * 
	 * @param handlerName
	 * @param data
	 * @param responseCallback
	 */
	private void doSend(String handlerName, String data, ResponseCallback responseCallback) {
		BridgeMessage bridgeMessage = new BridgeMessage();
		if (!TextUtils.isEmpty(data)) {
			bridgeMessage.setData(data);
		}
		if (responseCallback != null) {
		    long sequenceId = ++uniqueId;
			String key = String.format(sUcCallbackNameF, sequenceId + "_" + SystemClock.currentThreadTimeMillis());
			responseCallbacks.put(key, responseCallback);
			bridgeMessage.setJavaCallbackId(key);
		}
		if (!TextUtils.isEmpty(handlerName)) {
			bridgeMessage.setHandlerName(handlerName);
		}
		queueMessage(bridgeMessage);
	}

    long uniqueId = 0;
    
    private static final String sUcCallbackNameF = "JAVA_CB_%s";

    private void queueMessage(BridgeMessage m) {
        if (startupMessage != null) {
            startupMessage.add(m);
        } else {
            dispatchMessage(m);
        }
    }

    private void dispatchMessage(BridgeMessage m) {
        String messageJson = m.toJson();
		messageJson = messageJson.replaceAll("(\\\\)([^utrn])", "\\\\\\\\$1$2");
		messageJson = messageJson.replaceAll("(?<=[^\\\\])(\")", "\\\\\"");
		messageJson = messageJson.replace("'", "\\'");
        String javascriptCommand = String.format("javascript:WebViewJavascriptBridge._handleMessageFromNative('%s');", messageJson);
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            try{
            	this.loadUrl(javascriptCommand);
            }catch(Exception e){
            	LogUtil.error(TAG, "loadUrl: "+e.getMessage());
            }
        }
    }

	/**
	 * 加载url
	 * 
	 * @param url
	 * @param responseCallback
	 */
	public void loadUrl(String url, ResponseCallback responseCallback) {
		this.loadUrl(url);
		responseCallbacks.put(JsUtils.getFunctionName(url), responseCallback);
	}

	/**
	 * 注册回调函数
	 * 
	 * @param handlerName
	 * @param messageHandler
	 */
	public void registerHandler(String handlerName, MessageHandler messageHandler) {
		if (messageHandler != null) {
			messageHandlers.put(handlerName, messageHandler);
		}
	}

	/**
	 * 调用网页函数
	 * 
	 * @param handlerName
	 * @param data
	 * @param responseCallback
	 */
	public void callHandler(String handlerName, String data, ResponseCallback responseCallback) {
		doSend(handlerName, data, responseCallback);
	}

	public void setPageLoadListener(PageLoadListener listener) {
		pageLoadListener = listener;
	}

	public interface PageLoadListener{
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
		public void onPageFinished(WebView view, String url);
		public void onPageStarted(WebView view, String url, Bitmap favicon);
	}

    class BridgeWebViewClient extends WebViewClient {
		@Override
         public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url.startsWith("http://native-api.example") && CloudFileManager.getInstance().handleCloudLink(getContext(), url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
         }

         @Override
         public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	 
        	 super.onPageStarted(view, url, favicon);
        	 if(pageLoadListener != null){
        		 pageLoadListener.onPageStarted(view, url, favicon);
        	 }
         }

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			JsUtils.loadLocalJs(view, toLoadJs);
			if (startupMessage != null) {
				for (BridgeMessage m : startupMessage) {
					dispatchMessage(m);
				}
				startupMessage = null;
			}
			if(pageLoadListener != null){
				pageLoadListener.onPageFinished(view, url);
			}
		}

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
        	view.stopLoading();
            if(pageLoadListener != null){
            	pageLoadListener.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error)
        {
            StringBuilder warningsBuilder = new StringBuilder();
            warningsBuilder.append(view.getResources().getString(R.string.Ssl_WarningsHeader));
            warningsBuilder.append("\n\n");
            if (error.hasError(SslError.SSL_UNTRUSTED))
            {
                warningsBuilder.append(view.getResources().getString(R.string.Ssl_Untrusted));
                warningsBuilder.append("\n");
            }

            if (error.hasError(SslError.SSL_IDMISMATCH))
            {
                warningsBuilder.append(view.getResources().getString(R.string.Ssl_IDMismatch));
                warningsBuilder.append("\n");
            }

            if (error.hasError(SslError.SSL_EXPIRED))
            {
                warningsBuilder.append(view.getResources().getString(R.string.Ssl_Expired));
                warningsBuilder.append("\n");
            }

            if (error.hasError(SslError.SSL_NOTYETVALID))
            {
                warningsBuilder.append(view.getResources().getString(R.string.Ssl_NotYetValid));
                warningsBuilder.append("\n");
            }

            DialogHelper.showCustomAlertMessage(context.getString(R.string.Ssl_Warning), warningsBuilder.toString(),
                                    context.getString(R.string.Ssl_Continue), context.getString(R.string.Ssl_Cancel), context,
                                    new DialogInterface.OnClickListener()
                                    {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            handler.proceed();
                                        }
                                    }, new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            handler.cancel();
                                        }
                                    },
                                    false);
        }
	}
}
