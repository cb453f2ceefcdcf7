/*
 * Hosts a bridged WebView screen that shows either a URL, with the current user's session
 * parameters appended, or inline text rendered as HTML, depending on intent extras. onCreate reads
 * the extras, finds and configures the views and the WebView, creates the JS bridge handler, loads
 * the content and, for BBS apps, registers a broadcast receiver. The activity and JsApiHandler
 * share state. The handler keeps pending JS callbacks by name and flags such as imagePath,
 * requireThumbnail and compressImage. onActivityResult looks up the callback for its request code,
 * answers it with JSON through success, fail or cancel, and then removes it. Menu items, page type
 * and option buttons are reset at each page start, and JS can change them again through the public
 * methods.
 */
package com.sellelor.uc.activity.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.appcenter.AppInfoCommentBar;
import com.sellelor.uc.activity.appcenter.BBSUploadAttach;
import com.sellelor.uc.activity.chat.MediaCompressTask;
import com.sellelor.uc.activity.common.JsApiHandler.JsCallbacks;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BaiduLocator;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.FileTransferHelper;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.MediaUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.widget.ShareWindow;
import com.sellelor.uc.base.widget.ShareWindow.MenuItemType;
import com.sellelor.uc.biz.appcenter.BBSTaskHelper;
import com.sellelor.uc.biz.appcenter.BBSUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.biz.settings.AppInfo;
import com.sellelor.uc.biz.settings.AppInfoManager;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.jsbridge.ApiErrorCode;
import com.sellelor.uc.jsbridge.BridgeWebView;
import com.sellelor.uc.jsbridge.FullCallbackHandler;
import com.sellelor.uc.jsbridge.ResponseCallback;
import com.sellelor.uc.thrift.APITextDetailType;
import com.sellelor.uc.thrift.MediaContent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewUi extends BaseActivity implements View.OnClickListener {
	// mainview
	private FrameLayout mainView;

	/**
	 * View fields are filled by findViews and used from page callbacks, so they must not be
	 * touched before onCreate reaches findViews.
	 */
	private TextView titleView;
	private Button backButton;
	private Button optionButton1;
	private Button optionButton2;
	private View menuButton;
	private View closeButton;
	private ProgressBar progressBar;
	private BridgeWebView webView;
	private TextView contentTextView;

	// error_lay
	private View errorLayout;

	// menu window
	private List<ShareMenuEntry> menuItems;
	/**
	 * Maps the JS-facing keys set in initMenuItems to menu types. An unknown key yields null,
	 * which matches no entry in setMenuItemVisible and is silently ignored. REFRESH has no key, so
	 * the hide/show methods that use this map never change it.
	 */
	public Map<String, MenuItemType> menuItemsByKey = new HashMap<String, MenuItemType>();

	private String appName; // app name
	private int appId;

	/**
	 * Compared with APITextDetailType.URLType's value to choose between loading detailContent as a
	 * URL and rendering it as text.
	 */
	private byte detailType; // app content type
	/**
	 * Read as a byte extra with default -1. The value 0 forces startFrom to true and 1 forces it
	 * to false; any other value keeps the startFrom extra as it was read.
	 */
	private int detailAuth; // app auth
	private String detailContent; // app content
	private String detailTitle;

	/**
	 * "bbs" and "form" choose the title-bar layout in setupTitleBar, and "bbs" on a BBS app also
	 * stops page titles from replacing the header.
	 */
	private String category; // pass from outer as bbs
	/**
	 * A value above 0 makes the page behave like a BBS page: close button hidden, comment bar
	 * initialised and menu button hidden on each page start.
	 */
	private int groupId;

	/**
	 * Passed to Constants.appendQueryParams when the URL is built.
	 */
	private boolean startFrom = false;

	/**
	 * Holds the last URL loaded or, for text content, the converted HTML. The menu click uses it
	 * as the share base when webView.getUrl() returns null.
	 */
	private String currentUrl = null;
	private Context context;
	private AppInfoCommentBar commentBar;
	private BroadcastReceiver refreshReceiver;

	// file chooser callbacks of the web page
	private ValueCallback<Uri> uploadMessage;
	/**
	 * Holds a pending 5.0+ file-chooser callback from onShowFileChooser; it is answered and
	 * cleared for request code 106.
	 */
	private ValueCallback<Uri[]> uploadMessageAboveL;
	/**
	 * Created lazily by getLocationHelper and stopped in onDestroy only if it was created.
	 */
	private BaiduLocator locationHelper;
	/**
	 * Created in setupJsBridge; onPageStarted calls into it, so it must exist before the first
	 * load starts.
	 */
	private JsApiHandler jsBridgeHelper = null;
	/**
	 * Prepended to base64 thumbnails so JS receives data URIs it can use directly as image
	 * sources.
	 */
	private static String IMAGE_DATA_PREFIX = "data:image/jpeg;base64,";
	/**
	 * The values "mainpage" and "event" change back handling in handleBackNavigation;
	 * resetMenuState puts it back to "default" on every page start.
	 */
	private String pageType = "default";

	/**
	 * auth flag passed on when building the app url
	 */
	private boolean isAuth = true;
	public String jsData;
	/**
	 * When true and backData has been set, finish returns backData to the opener as a result.
	 */
	private boolean newWindow;
	public String backData;
	private String jsTitle;
	private boolean hideMenuIcon;
	/**
	 * Set by showErrorPage and cleared by showWebContent, which onPageStarted calls so the next
	 * load hides the error layout.
	 */
	private boolean showingError = false;
	private String errorDescription = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_app_info_view);
		LogUtil.info("WebViewUi", "onCreate");

		context = this;

		// Extras must be read first, because findViews (through setupTitleBar and hideMenuIcon),
		// setupJsBridge and loadDetailContent all branch on appId, category and the other fields
		// read here.
		readIntentExtras();

		findViews(); // find views
		// The bridge handler is created before loadDetailContent starts a load, since
		// onPageStarted calls jsBridgeHelper.resetTokenState.
		setupJsBridge();
		setListeners(); // set listeners
		loadDetailContent();
		registerRefreshReceiver();
	}

	public TextView getTitleView() {
		return titleView;
	}

	public BridgeWebView getBridgeWebView() {
		return webView;
	}

	/**
	 * load app content
	 */
	private void loadDetailContent() {
		// 1.menu
		initMenuItems();
		// user info
		UserInfo selfInfo = MyApplication.getInstance().getCurrentUser();

		// The close button is shown only for non-BBS apps without a group; BBS and group pages
		// rely on the back button instead.
		if (!BBSUtil.isBBSId(appId) && groupId <= 0) {
			closeButton.setVisibility(View.VISIBLE);
		} else {
			closeButton.setVisibility(View.GONE);
		}

		// Initial title precedence is appName, then detailTitle, then jsTitle. onReceivedTitle and
		// onPageFinished may replace it once the page loads.
		if (null != appName) {
			// 2. title
			titleView.setText(appName);
		} else if (!TextUtils.isEmpty(detailTitle)) {
			titleView.setText(detailTitle);
		} else if (!TextUtils.isEmpty(jsTitle)) {
			titleView.setText(jsTitle);
		}

		// With no content, the progress bar is hidden and the method returns before the chat
		// button and comment bar are set up.
		if (TextUtils.isEmpty(detailContent)) {
			LogUtil.e("WebViewUi", "processExtra->detail content is null");
			progressBar.setVisibility(View.GONE);
			return;
		}

		// 3. content view
		if (detailType == APITextDetailType.URLType.getValue()) { // http url
			// For example, detailAuth 0 sends startFrom=true into the query parameters, overriding
			// the extra.
			if (0 == detailAuth) {
				startFrom = true;
			} else if (1 == detailAuth) {
				startFrom = false;
			}
			// Clearing detailTitle makes onReceivedTitle skip it, so deeper pages show jsTitle or
			// the page's own title.
			detailTitle = null; // hide title
			// Without a current user no URL is loaded and the progress bar stays visible.
			if (selfInfo != null) {
				// append url params
				String url = Constants.appendQueryParams(detailContent, selfInfo.nickName,
					MyApplication.getInstance().getLoginSessionID(), startFrom, groupId, isAuth);
				// Logs the raw content rather than the URL with the session parameters appended.
				LogUtil.info("WebViewUi", "processExtra->app url:%s", detailContent);
				webView.loadUrl(url);
				this.currentUrl = url;
			}
		} else {
			// The text also goes into contentTextView before being converted to HTML for the
			// WebView.
			contentTextView.setText(detailContent);
			detailContent = convertNewlinesToBr(detailContent);
			// A null base URL loads the HTML without an origin, so relative links in the text have
			// nothing to resolve against.
			webView.loadDataWithBaseURL(null, detailContent, "text/html", "utf-8", null);
			this.currentUrl = detailContent;
			// The share menu is hidden for text content.
			menuButton.setVisibility(View.GONE);

		}

		showChatButtonIfNeeded();
		initCommentBar();
	}

	/**
	 * Applies only to BBS ids. Category "bbs" swaps appName for the notice-detail string, which
	 * loadDetailContent then shows as the title. Any category other than "bbs" or "form" replaces
	 * the top bar with the action bar, which has its own back icon and a fixed task-detail title.
	 * This must run before loadDetailContent so the appName override is used.
	 */
	private void setupTitleBar() {
		if (!BBSUtil.isBBSId(this.appId)) {
			return;
		}

		if ("bbs".equalsIgnoreCase(category)) {
			appName = getString(R.string.uc_bbs_notice_detail);
		} else if (!"form".equalsIgnoreCase(category)) {
			View topBar = findViewById(R.id.common_top_bar);
			topBar.setVisibility(View.GONE);

			View actionBar = findViewById(R.id.common_action_bar);
			actionBar.setVisibility(View.VISIBLE);

			ImageView backIcon = (ImageView) actionBar.findViewById(R.id.common_back_btn);
			View rightButton = actionBar.findViewById(R.id.common_option_btn);
			rightButton.setVisibility(View.INVISIBLE);
			// The local titleView shadows the field; page callbacks still write to the field's
			// view, which belongs to the hidden top bar in this case.
			TextView titleView = (TextView) findViewById(R.id.common_title_tv);

			backIcon.setVisibility(View.VISIBLE);
			backIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			titleView.setText(R.string.uc_bbs_task_detail);
		}
	}

	private void initCommentBar() {
		// For BBS or group pages, the bar is shown only if initData accepts detailContent and
		// groupId; request code 1 calls this again to refresh it.
		if (BBSUtil.isBBSId(this.appId) || groupId > 0) {
			if (this.commentBar.initData(this.detailContent, this.groupId)) {
				commentBar.setVisibility(View.VISIBLE);
			} else {
				LogUtil.e("WebViewUi", "initCmtBar->invalid detailContent: %s", detailContent);
				commentBar.setVisibility(View.GONE);
			}
		} else {
			commentBar.setVisibility(View.GONE);
		}
	}

	private void findViews() {
		titleView = (TextView) findViewById(R.id.title_tv);
		backButton = (Button) findViewById(R.id.back_btn);
		backButton.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) findViewById(R.id.load_pbar);
		webView = (BridgeWebView) findViewById(R.id.show_webview);
		contentTextView = (TextView) findViewById(R.id.show_textview);
		webView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		errorLayout = findViewById(R.id.error_lay);
		errorLayout.setVisibility(View.GONE);
		menuButton = findViewById(R.id.menu_btn);
		optionButton1 = (Button) findViewById(R.id.btn_opt1);
		optionButton2 = (Button) findViewById(R.id.btn_opt2);
		closeButton = findViewById(R.id.common_close_btn);
		chatButton = findViewById(R.id.chat_btn);
		chatButton.setVisibility(View.GONE);
		mainView = (FrameLayout) findViewById(R.id.mainview);
		commentBar = (AppInfoCommentBar) findViewById(R.id.uc_appinfo_comment_bar);

		// Runs after every view is found, because the WebView listeners installed here reference
		// the progress bar, error layout, menu button and title view.
		setupWebView();

		setupTitleBar();

		// Applied after setupTitleBar; resetMenuState repeats the check at each page start.
		if (hideMenuIcon) {
			menuButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Hidden in findViews and shown by showChatButtonIfNeeded only when the app's info enables
	 * sending messages; clicking it opens a service chat for appId.
	 */
	private View chatButton;

	private void setListeners() {
		backButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		chatButton.setOnClickListener(this);
	}

	private void registerRefreshReceiver() {
		// Only BBS ids get the receiver; onDestroy unregisters it under the same condition.
		if (!BBSUtil.isBBSId(this.appId)) {
			return;
		}
		refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent data) {
				String action = data.getAction();
				LogUtil.info("WebViewUi", "onReceive -> action = " + action);
				if ("action_bbs_upload".equals(action)) {
					// Upload progress for a BBS attachment is forwarded to BBSTaskHelper by
					// subTaskId, percent and resultCode; a missing attachment extra is ignored.
					BBSUploadAttach attach = (BBSUploadAttach) data
							.getSerializableExtra("extra_bbs_upload_attach");
					if (attach == null) {
						return;
					}
					BBSTaskHelper.getInstance().updateProgress(attach.subTaskId,
						attach.percent, attach.resultCode);
				} else if ("action_refresh_webview".equals(action)) {
					if (webView != null) {
						// The refresh action reloads the current page if the WebView still exists.
						webView.reload();
					}
				}
			}
		};

		BroadcastHelper.registerCustomActionReceiver(refreshReceiver, "action_bbs_upload");
		BroadcastHelper.registerCustomActionReceiver(refreshReceiver, "action_refresh_webview");
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Appends a fixed token to the default user agent, which every request from this WebView
		// then carries.
		settings.setUserAgentString(settings.getUserAgentString() + " Cydelix/Bee");
		webView.setInitialScale(2);
		settings.setBuiltInZoomControls(true);
		// enable zoom
		settings.setSupportZoom(true);
		// passwords are not kept in the WebView's unencrypted store
		settings.setSavePassword(false);
		settings.setSaveFormData(true);
		// Wide viewport together with overview mode loads pages zoomed out to fit the screen
		// width.
		settings.setUseWideViewPort(true);
		// hide zoom buttons
		settings.setDisplayZoomControls(false);

		settings.setLoadWithOverviewMode(true);

		// enable html5 localstorage
		settings.setDomStorageEnabled(true);

		if (Build.VERSION.SDK_INT >= 21) { // allow passive mixed content only
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		// solve js injection vulnerabilities
		webView.removeJavascriptInterface("searchBoxJavaBridge_");

		// The sync manager must be created before CookieManager is used on older Android versions.
		// Cookie acceptance is then enabled if it was off.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		if (!cookieManager.acceptCookie()) {
			cookieManager.setAcceptCookie(true);
		}

		webView.setPageLoadListener(new BridgeWebView.PageLoadListener() {
			@Override
			public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
				// A load error swaps the WebView for the error layout and records the failing URL.
				showErrorPage(failingUrl);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				CookieManager.getInstance().getCookie(url);
				// A new load hiding the error layout means a retry or navigation after an error
				// shows content again.
				if (showingError) {
					showWebContent();
				}
				// Menu items, option buttons and page type are reset per page, so settings made by
				// JS on one page do not carry over to the next.
				resetMenuState();
				jsBridgeHelper.resetTokenState();
				if (BBSUtil.isBBSId(appId) || groupId > 0) {
					// hide the menu button on BBS and group pages
					menuButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The title is updated unless this is a BBS app with category "bbs", which keeps
				// the header set in setupTitleBar.
				if (!BBSUtil.isBBSId(appId) || !"bbs".equals(category)) {
					if ("about:blank".equals(url)) {
						titleView.setText("");
					} else if (!TextUtils.isEmpty(jsTitle)) {
						titleView.setText(jsTitle);
					} else {
						titleView.setText(view.getTitle());
					}
				}
			}
		});

		webView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The key is consumed only when the WebView has history. Otherwise false is
				// returned and the activity's normal back handling runs, such as the finish path.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)
						&& webView.canGoBack()) {
					// 监听按键
					if (!handleBackNavigation()) {
						webView.goBack();
					}

					return true;
				}
				return false;
			}
		});

		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are handed to whichever app handles ACTION_VIEW for the URL.
				// startActivity throws ActivityNotFoundException if no app matches.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		webView.setWebChromeClient(new WebChromeClientImpl());
	}

	public WebView getWebView() {
		return this.webView;
	}

	private void setupJsBridge() {
		/**
		 * default handler for js calls that no handler supports.
		 */
		webView.setDefaultHandler(new FullCallbackHandler() {
			@Override
			public void handleCallbacks(String data, ResponseCallback success, ResponseCallback fail,
					ResponseCallback cancel, ResponseCallback progress, ResponseCallback complete) {
				// The JS caller gets the fail response with a fixed message for any method the
				// bridge does not support.
				fail.onResponse("not support method");
			}
		});
		// The namespace passed to JsApiHandler is "bbs" for BBS ids and "bee" for all others.
		if (BBSUtil.isBBSId(this.appId)) {
			jsBridgeHelper = new JsApiHandler(this, "bbs");
		} else {
			jsBridgeHelper = new JsApiHandler(this, "bee");
		}
	}

	/**
	 * read information from intent extras
	 */
	private void readIntentExtras() {
		startFrom = getIntent().getBooleanExtra("extra_start_from", false);
		appName = getIntent().getStringExtra("extra_app_name");
		appId = getIntent().getIntExtra("extra_app_id", 0);
		detailType = getIntent().getByteExtra("extra_detail_type", (byte) 0);
		detailContent = getIntent().getStringExtra("extra_detail_content");
		// The byte extra is widened to int, so a missing extra gives -1 and matches neither auth
		// branch in loadDetailContent.
		detailAuth = getIntent().getByteExtra("extra_detail_auth", (byte) -1);
		detailTitle = getIntent().getStringExtra("extra_detail_title");
		category = getIntent().getStringExtra("extra_category");
		groupId = getIntent().getIntExtra("group_id", 0);
		// Defaults to true, so URLs are built with the auth flag unless the caller turns it off.
		isAuth = getIntent().getBooleanExtra("extra_is_auth", true);
		jsData = getIntent().getStringExtra("extra_js_data");
		newWindow = getIntent().getBooleanExtra("extra_is_new_window", false);
		jsTitle = getIntent().getStringExtra("extra_js_title");
		hideMenuIcon = getIntent().getBooleanExtra("extra_hide_menu_icon", false);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Uses Android 5.0 and above API to process file upload event
		if (Build.VERSION.SDK_INT >= 21) {
			if (uploadMessageAboveL != null) {
				uploadMessageAboveL.onReceiveValue(null);
			}
		} else if (uploadMessage != null) {
			uploadMessage.onReceiveValue(null);
		}
	}

	@Override
	protected void onDestroy() {
		LogUtil.info("WebViewUi", "onDestroy");
		super.onDestroy();
		// Mirrors registerRefreshReceiver: only BBS pages registered the receiver, and the BBS
		// task callback is cleared as well.
		if (BBSUtil.isBBSId(this.appId)) {
			BroadcastHelper.unregisterLocalReceiver(refreshReceiver);
			BBSTaskHelper.getInstance().setCallback(null);
		}
		if (locationHelper != null) {
			locationHelper.stop();
		}

		// The WebView is detached from its parent and its children are removed before destroy is
		// called.
		mainView.removeView(webView); // detach webview
		webView.removeAllViews(); // stop any loading..
		webView.destroy(); // destroy
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:
				// handle back button event
				if (!handleBackNavigation()) {
					if (webView.canGoBack()) {
						webView.goBack();
					} else {
						finish();
					}
				}
				break;
			case R.id.menu_btn:
				String menuBaseUrl = webView.getUrl();
				// If both the WebView URL and currentUrl are null, no share window opens.
				if (menuBaseUrl == null) {
					menuBaseUrl = currentUrl;
				}
				if (menuBaseUrl != null) {
					new ShareWindow(this, menuButton, DeviceUtil2.getStatusBarHeight(this), menuBaseUrl, menuItems)
							.setPopupHidden(false);
				}
				break;
			case R.id.common_close_btn:
				finish();
				break;
			case R.id.chat_btn:
				ChatSessionHelper.startServiceChat(context, appId, appName, 0, 0);
				break;
			default:
				break;
		}
	}

	@Override
	public void finish() {
		// The result is sent only for windows opened as new windows after JS has set backData; the
		// opener reads it under "extra_back_data" for request code 21.
		if (newWindow && backData != null) {
			Intent intent = new Intent();
			intent.putExtra("extra_back_data", backData);
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}

	/**
	 * replace all \r\n or \n\r or \r or \n to <BR>
	 */
	private String convertNewlinesToBr(String content) {
		// Alternatives are tried in order, so "\r\n" and "\n\r" each count as one break. For
		// example, "a\r\n\r\nb" gives two matches and becomes "a<br><br>b".
		Pattern compile = Pattern.compile("(\r\n|\n\r|\r|\n)");
		Matcher matcher = compile.matcher(content);
		// When there is no line break, the original string is returned unchanged.
		return matcher.find() ? matcher.replaceAll("<br>") : content;
	}

	@TargetApi(21)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Each branch answers its pending JS callback once and removes it from jsBridgeHelper, so
		// a later call with the same name starts fresh.
		switch (requestCode) {
			case 1: // refresh the comment bar
				initCommentBar();
				break;
			case 2: // 调用系统相机
				// 将os图片进行压缩
				JsCallbacks callback = jsBridgeHelper.getCallback("chooseImage2");
				if (callback != null) { // 需要执行回调
					if (resultCode == RESULT_OK) {
						String amrPath = jsBridgeHelper.imagePath;
						LogUtil.info("WebViewUi", "camera shoot image path: " + amrPath);

						File imgFile = new File(amrPath);
						LogUtil.debug("WebViewUi", "old file size: " 
								+ imgFile.length() / 1024 + "K");

						WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

						// The photo is decoded sampled down toward the screen's pixel count, for
						// example 1080 × 1920 = 2,073,600, and rewritten as JPEG at the same path.
						Bitmap mp = BitmapFactory.decodeFile(amrPath, MediaUtil.buildSampleOptions(amrPath,
								wm.getDefaultDisplay().getWidth() * wm.getDefaultDisplay().getHeight()));

						MediaUtil.saveBitmapAsJpeg(mp, amrPath);

						LogUtil.debug("WebViewUi", "new file size: " 
								+ imgFile.length() / 1024 + "K");

						if (!TextUtils.isEmpty(amrPath) && FileUtil.fileExists(amrPath)) {
							String thumbnailData = IMAGE_DATA_PREFIX + MediaUtil.encodeThumbBase64(MediaUtil.getThumbnail(amrPath));
							String[] pathArr = new String[]{amrPath};
							String[] base64Arr = new String[]{thumbnailData};
							// Resource type 1 lets sendImagesWithDetailsToJs add the shoot time
							// and the location.
							sendImagesWithDetailsToJs(pathArr, base64Arr, jsBridgeHelper.shootTime, callback, 1);
						}
					} else {
						callback.cancelCallback.onResponse("");
					}
					jsBridgeHelper.removeCallback("chooseImage2");
				}
				break;
			case 6: // open select contact window repsonse
				callback = jsBridgeHelper.getCallback("openSelectContactWindow");
				if (callback != null) { // 需要执行回调
					if (resultCode == RESULT_OK) {
						// Builds {"userList":[{"id","name","logiName","iconURL"}]} and skips null
						// contacts. A contact that fails JSON encoding is left out, and the others
						// are still sent.
						JSONArray usersArray = new JSONArray();
						@SuppressWarnings("unchecked")
						ArrayList<Contacter> contacters = (ArrayList<Contacter>) data
								.getSerializableExtra("extra_contacter_list");
						// When the list extra is missing, no response is sent, but the callback is
						// still removed below.
						if (contacters != null) {
							for (Contacter contact : contacters) {
								if (null == contact) {
									continue;
								}

								JSONObject obj = new JSONObject();
								try {
									obj.put("id", contact.contacterId);
									obj.put("name", contact.name);
									obj.put("logiName", contact.nickName);
									obj.put("iconURL", contact.avatarUrl);

									usersArray.put(obj);
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
							JSONObject obj = new JSONObject();
							try {
								obj.put("userList", usersArray);
								callback.successCallback.onResponse(obj.toString());
							} catch (JSONException e) {
								callback.failCallback.onResponse("");
							}
						}
					} else { // 取消的回调
						callback.cancelCallback.onResponse("");
					}
					jsBridgeHelper.removeCallback("openSelectContactWindow");
				}
				break;
			case 21: // 新开窗口的返回值
				callback = jsBridgeHelper.getCallback("openViewWindow");
				if (callback != null) { // 需要执行回调
					if (resultCode == RESULT_OK) {
						String backData = data.getStringExtra("extra_back_data");
						if (backData == null) {
							callback.failCallback.onResponse("");
						} else {
							// The returned data goes to the page through the onNewWindowClosed
							// handler instead of the success callback; a result without data
							// answers with fail.
							jsBridgeHelper.callHandler("onNewWindowClosed", backData);
						}
					} else { // 取消的回调
						callback.cancelCallback.onResponse("");
					}
					jsBridgeHelper.removeCallback("openViewWindow");
				}
				break;
			case 100: { // 相机拍摄的图片
				JsCallbacks chooseImageCallback = jsBridgeHelper.getCallback("chooseImage");
				JsCallbacks pickImageCallback = jsBridgeHelper.getCallback("pickImage");
				// Both chooseImage and pickImage are looked up because either JS call may have
				// started the camera; chooseImage takes priority when both are pending.
				if (chooseImageCallback != null || pickImageCallback != null || data == null) { // 需要执行回调
					if (resultCode == RESULT_OK) {
						String imgPath = jsBridgeHelper.imagePath;
						if (!TextUtils.isEmpty(imgPath) && FileUtil.fileExists(imgPath)) {
							if (chooseImageCallback != null) {
								// With compressImage set, a MediaCompressTask runs on the common
								// pool. JS is answered later in onFinish through the captured
								// callback, which stays usable even though the handler entry is
								// removed right after.
								if (jsBridgeHelper.compressImage) {
									// 压缩图片
									new MediaCompressTask(this, 3,
											new FinishCallback() {
												@Override
												public void onFinish(Object obj) {
													ReturnMessage msg = (ReturnMessage) obj;
													handleResult(msg);
												}

												public void handleResult(ReturnMessage msg) {
													if (!msg.isSuccess()) {
														// 压缩失败
														chooseImageCallback.failCallback.onResponse("");
														return;
													}
													// 压缩成功
													MediaContent media = (MediaContent) msg.body;
													JSONObject obj = new JSONObject();
													JSONArray data = new JSONArray();
													data.put(media.media_down_url);
													try {
														obj.put("localPaths", data);
														obj.put("sourceType", "camera");
														chooseImageCallback.successCallback.onResponse(obj.toString());
													} catch (JSONException e) {
														e.printStackTrace();
														chooseImageCallback.failCallback.onResponse("");
													}
												}
											}, true).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, imgPath);
								} else {
									// Without compression, the original camera file path is
									// returned in the same JSON shape.
									JSONObject obj = new JSONObject();
									JSONArray paths = new JSONArray();
									paths.put(imgPath);
									try {
										obj.put("localPaths", paths);
										obj.put("sourceType", "camera");
										chooseImageCallback.successCallback.onResponse(obj.toString());
									} catch (JSONException e) {
										e.printStackTrace();
										chooseImageCallback.failCallback.onResponse("");
									}

								}
							} else if (pickImageCallback != null) {
								// 压缩图片
								new MediaCompressTask(this, 3, new FinishCallback() {
									@Override
									public void onFinish(Object obj) {
										ReturnMessage msg = (ReturnMessage) obj;
										handleResult(msg);
									}

									public void handleResult(ReturnMessage msg) {
										if (!msg.isSuccess()) {
											// 压缩失败
											pickImageCallback.failCallback.onResponse("");
											return;
										}
										// 压缩成功
										MediaContent media = (MediaContent) msg.body;
										JSONObject obj = new JSONObject();
										JSONArray array = new JSONArray();
										try {
											JSONObject param = new JSONObject();
											param.put("path", media.media_down_url);
											param.put("data", MediaUtil.encodeThumbBase64(MediaUtil
													.decodeScaledThumbnail(media.media_down_url, jsBridgeHelper.imageWidth,
															jsBridgeHelper.imageHeight)));
											array.put(param);
											obj.put("images", array);
											pickImageCallback.successCallback.onResponse(obj.toString());
										} catch (JSONException e) {
											pickImageCallback.failCallback.onResponse("");
										}
									}
								}, true).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, imgPath);
							}
							// Reset right after the task is launched, so the next camera request
							// defaults to no compression.
							jsBridgeHelper.compressImage = false; // reset to default value
						} else {
							// A missing or empty image file answers with fail instead of success.
							if (chooseImageCallback != null) {
								chooseImageCallback.failCallback.onResponse("");
							} else if (pickImageCallback != null) {
								pickImageCallback.failCallback.onResponse("");
							}
						}
					} else {
						if (chooseImageCallback != null) {
							chooseImageCallback.cancelCallback.onResponse("");
						} else if (pickImageCallback != null) {	
							pickImageCallback.cancelCallback.onResponse("");
						}
					}
					jsBridgeHelper.removeCallback("chooseImage");
					jsBridgeHelper.removeCallback("pickImage");
				}
				break;
			}
			case 101: { // 图片选择器
				JsCallbacks chooseImageCallback = jsBridgeHelper.getCallback("chooseImage");
				JsCallbacks pickImageCallback = jsBridgeHelper.getCallback("pickImage");
				JsCallbacks boardImageCallback = jsBridgeHelper.getCallback("chooseImage2");
				// The chooseImage2 album flow is used only when neither chooseImage nor pickImage
				// is pending.
				if (chooseImageCallback == null && pickImageCallback == null && boardImageCallback != null) { // the board's chooser picked from the album
					// A cancelled picker or missing result data leaves imagePaths null, which
					// leads to the cancel response.
					String[] imagePaths = resultCode == RESULT_OK && data != null ? data.getStringArrayExtra("picture_picken_data") : null;
					if (imagePaths != null && imagePaths.length != 0) {
						String[] base64Arr = new String[imagePaths.length];
						// Without requireThumbnail, base64Arr stays all null, and
						// sendImagesWithDetailsToJs then omits the thumbnail field.
						if (jsBridgeHelper.requireThumbnail) {
							for (int i = 0; i < imagePaths.length; i++) {
								base64Arr[i] = IMAGE_DATA_PREFIX + MediaUtil.encodeThumbBase64(MediaUtil.getThumbnail(imagePaths[i]));
							}
						}
						// Resource type 2 (album) never gets shootTime or an address.
						sendImagesWithDetailsToJs(imagePaths, base64Arr, 0, boardImageCallback, 2);
					} else {
						boardImageCallback.cancelCallback.onResponse("");
					}
					jsBridgeHelper.removeCallback("chooseImage2");
					break;
				}
				if (chooseImageCallback != null || pickImageCallback != null || data == null) { // 需要执行回调
					if (resultCode == RESULT_OK) {
						String[] imagePaths = data.getStringArrayExtra("picture_picken_data");
						if (imagePaths != null && imagePaths.length != 0) {
							if (chooseImageCallback != null){
								String[] base64Arr = new String[imagePaths.length];
								if (jsBridgeHelper.requireThumbnail) {
									for (int i = 0; i < imagePaths.length; i++) {
										base64Arr[i] = IMAGE_DATA_PREFIX + 
												MediaUtil.encodeThumbBase64(MediaUtil.getThumbnail(imagePaths[i]));
									}
								}
								// Produces {"localPaths":[...]} plus "thumbnails" when requested.
								sendImagePathsToJs(imagePaths, base64Arr, chooseImageCallback);
							}else if (pickImageCallback != null) {
								// Unlike the camera case, album picks for pickImage are not
								// compressed; thumbnails are built synchronously on the main
								// thread.
								JSONObject obj = new JSONObject();
								JSONArray array = new JSONArray();
								try {
									for (String imagePath : imagePaths) {
										JSONObject param = new JSONObject();
										param.put("path", imagePath);
										param.put("data", MediaUtil.encodeThumbBase64(MediaUtil
												.decodeScaledThumbnail(imagePath, jsBridgeHelper.imageWidth,
														jsBridgeHelper.imageHeight)));
										array.put(param);
									}
									obj.put("images", array);
									pickImageCallback.successCallback.onResponse(obj.toString());
								} catch (JSONException e) {
									// A JSON error here answers with cancel, not fail.
									pickImageCallback.cancelCallback.onResponse("");
								}
							}
							jsBridgeHelper.removeCallback("chooseImage");
							jsBridgeHelper.removeCallback("pickImage");
						} else {
							if (chooseImageCallback != null) {
								chooseImageCallback.cancelCallback.onResponse("");
							} else if (pickImageCallback != null) {	
								pickImageCallback.cancelCallback.onResponse("");
							}
						}
					} else {
						if (chooseImageCallback != null) {
							chooseImageCallback.cancelCallback.onResponse("");
						} else if (pickImageCallback != null) {	
							pickImageCallback.cancelCallback.onResponse("");
						}
						jsBridgeHelper.removeCallback("chooseImage");
						jsBridgeHelper.removeCallback("pickImage");
					}
				}
				break;
			}
			case 103:
				callback = jsBridgeHelper.getCallback("recordAudio");
				if (callback != null && data != null) { // 需要执行回调
					if (resultCode == RESULT_OK) { // 录音成功
						String path = data.getStringExtra("extra_audio_path");
						int duration = data.getIntExtra("extra_audio_duration", 0);
						if (path == null || path.isEmpty()) {
							callback.failCallback.onResponse(JsApiHandler
									.errorJson(ApiErrorCode.ERROR_FILE_PATH.getCode()));
							return;
						}
						// The recorded voice file is uploaded only when the handler's uploadToFS
						// flag is set. FileTransferHelper receives the callback and the duration
						// and answers JS itself.
						if (jsBridgeHelper.uploadToFS) {
							if (!NetworkUtil.isNetworkAvailable(context.getApplicationContext())) {
								// Without network, JS gets the NETWORK_ERROR code, and the method
								// returns before the callback is removed.
								callback.failCallback.onResponse(JsApiHandler.errorJson(
										ApiErrorCode.NETWORK_ERROR.getCode()));
								return;
							}
							FileTransferHelper.getInstance().uploadVoice(path.trim(), context, callback, duration);
						}
					} 
					jsBridgeHelper.removeCallback("recordAudio");
				} else {
					LogUtil.info("WebViewUi", "voice action callback or data is null");
				}
				break;
			case 106: // 5.0+ web page choose file
				if (null == uploadMessageAboveL) {
					LogUtil.e("WebViewUi", "FILECHOOSER_RESULT_CODE_ABOVEL mUploadMessageAboveL is null");
					return;
				}
				if (resultCode == Activity.RESULT_OK) {
					LogUtil.info("WebViewUi", "FILECHOOSER_RESULT_CODE_ABOVEL result ok");
					uploadMessageAboveL.onReceiveValue(
						WebChromeClient.FileChooserParams.parseResult(resultCode, data));
					// Cleared so onShowFileChooser and onResume do not answer a finished chooser
					// again.
					uploadMessageAboveL = null;
				} else {
					uploadMessageAboveL.onReceiveValue(null);
					uploadMessageAboveL = null;
				}
				break;
			case 10001:
				callback = jsBridgeHelper.getCallback("scanCode");
				if (callback != null) { // 需要执行回调
					String scanType = null;
					String scanResult = null;
					if (resultCode == RESULT_OK) {
						// 扫码成功的回调
						scanType = data.getStringExtra("scan_type");
						scanResult = data.getStringExtra("scan_result");
						JSONObject obj = new JSONObject();
						try {
							obj.put("resultType", scanType);
							obj.put("resultStr", scanResult);
							callback.successCallback.onResponse(obj.toString());
						} catch (JSONException e) {
							callback.successCallback.onResponse("");
							e.printStackTrace();
						}
					} else { // 扫码取消的回调
						callback.cancelCallback.onResponse("");
					}
					jsBridgeHelper.removeCallback("scanCode");
				}
				break;
			case 105: // 5.0- web page choose file
				if (null == uploadMessage) {
					LogUtil.e("WebViewUi", "FILECHOOSER_RESULT_CODE mUploadMessage is null");
					return;
				}
				if (resultCode == Activity.RESULT_OK) {
					LogUtil.info("WebViewUi", "FILECHOOSER_RESULT_CODE result ok");
					// Below API 21 only a single Uri is returned. A missing Uri is passed on as
					// null so the page's chooser request still completes.
					Uri result = data == null ? null : data.getData();
					if (null == result) {
						uploadMessage.onReceiveValue(null);
						uploadMessage = null;
						LogUtil.e("WebViewUi", "mUploadMessage result is null");
						return;
					}
					uploadMessage.onReceiveValue(result);
					uploadMessage = null;
				} else {
					uploadMessage.onReceiveValue(null);
					uploadMessage = null;
				}
				break;
			default:
				break;
		}

		// The base class is called after every branch that ends in break; branches that return
		// early skip it.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The two arrays are parallel by index, so base64Arr must be at least as long as imagePaths.
	 * Thumbnails are added to the result only when requireThumbnail is set.
	 */
	private void sendImagePathsToJs(String[] imagePaths, String[] base64Arr,
			JsCallbacks jsCallback) {
		JSONObject obj = new JSONObject();
		JSONArray array = new JSONArray();
		JSONArray base64 = new JSONArray();
		try {
			for (int i = 0; i < imagePaths.length; i++) {
				array.put(i, imagePaths[i]);
				base64.put(i, base64Arr[i]);
			}
			obj.put("localPaths", array);
			if (jsBridgeHelper.requireThumbnail) {
				obj.put("thumbnails", base64);
			}
			jsCallback.successCallback.onResponse(obj.toString());
			LogUtil.debug("WebViewUi", "return obj: " + obj.toString());
		} catch (JSONException e) {
			jsCallback.failCallback.onResponse("");
			e.printStackTrace();
		}
	}
	private void sendImagesWithDetailsToJs(final String[] imagePaths, final String[] base64Arr, final long shootTime,
			final JsCallbacks jsCallback, int resourceType) {
		// The delay is in milliseconds and is passed to postDelayed.
		long delay = 0;
		// wait 500 millis when the location is not ready yet
		if (jsBridgeHelper.requireAddress) {
			// If a location exists but its latitude is still 0, the reply waits 500 ms so the
			// locator can deliver a fix before the address is read.
			Location location = getLocationHelper().getLocationFor("bd09ll");
			if (null != location && location.getLatitude() == 0) {
				delay = 500;
			}
		}
		// Posted through the WebView's handler, so the reply is built on the main thread after the
		// delay; a delay of 0 runs it on a later pass of the loop.
		webView.postDelayed(new Runnable() {

			@Override
			public void run() {
				JSONArray array = new JSONArray();
				JSONObject obj = new JSONObject();
				for (int i = 0; i < imagePaths.length; i++) {
					try {
						obj.put("localPath", imagePaths[i]);
						if (jsBridgeHelper.requireThumbnail) {
							obj.put("thumbnail", base64Arr[i]);
						}
						if (resourceType == 1) {
							if (jsBridgeHelper.requireShootTime) {
								obj.put("shootTime", shootTime);
							}
							// The location is read again after the delay, in the "bd09ll"
							// coordinate type, and sent as {"latitude","longitude"} under
							// "address"; a null location leaves the address out.
							if (jsBridgeHelper.requireAddress) {
								Location location = getLocationHelper().getLocationFor("bd09ll");
								if (null != location) {
									JSONObject jCoordObj = new JSONObject();
									jCoordObj.put("latitude", location.getLatitude());
									jCoordObj.put("longitude", location.getLongitude());
									obj.put("address", jCoordObj);
								}
							}
						}
						array.put(i, obj);
					} catch (JSONException e) {
						jsCallback.failCallback.onResponse("");
						LogUtil.e("WebViewUi", "json exception: " + e.getMessage());
					}
				}
				JSONObject returnObj = new JSONObject();
				try {
					// The final reply has the form {"data":[...]}, one element per image index.
					returnObj.put("data", array);
					jsCallback.successCallback.onResponse(returnObj.toString());
					LogUtil.debug("WebViewUi", "return: " + returnObj);
				} catch (JSONException e) {
					jsCallback.failCallback.onResponse("");
					LogUtil.e("WebViewUi", "json exception: " + e.getMessage());
				}
			}
		}, delay);
	}

	private void showErrorPage(final String failingUrl) {
		errorLayout.setVisibility(View.VISIBLE);
		// INVISIBLE keeps the WebView's layout space while the error layout covers it.
		webView.setVisibility(View.INVISIBLE);
		this.errorDescription = failingUrl;
		showingError = true;
	}

	private void showWebContent() {
		errorLayout.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		// clearView blanks the previously rendered page so stale content does not flash before the
		// new page draws.
		webView.clearView();
		this.showingError = false;
	}
	
	@NonNull
	public BaiduLocator getLocationHelper() {
		// The locator is created and started on first use, for example by an image request that
		// needs an address.
		if (locationHelper == null) {
			locationHelper = new BaiduLocator(this);
			locationHelper.start();
		}
		return locationHelper;
	}

	public int getAppId() {
		return this.appId;
	}

	private void showChatButtonIfNeeded() {
		AppInfo appInfo = AppInfoManager.getInstance().getAppInfo(appId);
		if (null != appInfo && appInfo.enableSendMessage) {
			chatButton.setVisibility(View.VISIBLE);
		}
	}

	public void setPageType(String pageType) {
		this.pageType = pageType;
	}
	
	/**
	 * @return true if the back navigation was handled for the current page type
	 */
	private boolean handleBackNavigation() {
		boolean handled = false;
		// From history index 3, goBackOrForward(-3) jumps to entry 0, the first page, instead of
		// stepping back one page.
		if ("mainpage".equals(pageType)) { // mainpage的navi，都是清空历史记录仅保留首页
			WebBackForwardList historyList = webView.copyBackForwardList();
			webView.goBackOrForward(-historyList.getCurrentIndex());
			handled = true;
		} else if ("event".equals(pageType)) { // 通知页面返回事件
			// Event pages get an "onBack" call with the current URL and decide on navigation
			// themselves; nothing is navigated natively.
			jsBridgeHelper.callHandler("onBack", webView.getUrl());
			handled = true;
		}
		// False means the caller falls back to WebView history or finish.
		return handled;
	}

	public void setMenuButtonVisible(boolean visible) {
		if (visible) {
			menuButton.setVisibility(View.VISIBLE);
		} else {
			menuButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Only the checked flags change; the share window reads them from menuItems the next time it
	 * opens.
	 */
	public void hideMenuItems(String[] itemKey) {
		for (String key : itemKey) {
			MenuItemType type = menuItemsByKey.get(key);
			setMenuItemVisible(type, false);
		}
	}
	public void showMenuItems(String[] itemKey) {
		for (String key : itemKey) {
			MenuItemType type = menuItemsByKey.get(key);
			setMenuItemVisible(type, true);
		}
	}

	public void hideAllMenuItems() {
		for (Entry<String, MenuItemType> entry : menuItemsByKey.entrySet()) {
			setMenuItemVisible(entry.getValue(), false);
		}
	}
	public void showAllMenuItems() {
		for (Entry<String, MenuItemType> entry : menuItemsByKey.entrySet()) {
			setMenuItemVisible(entry.getValue(), true);
		}
	}

	/**
	 * Any index other than 1 returns the first button; for example, both 0 and 5 give
	 * optionButton1.
	 */
	public Button getOptionButton(int buttonIndex) {
		if (buttonIndex == 0) {
			return optionButton1;
		} else if (buttonIndex == 1) {
			return optionButton2;
		}
		return optionButton1;
	}

	private void hideOptionButtons() {
		optionButton1.setVisibility(View.GONE);
		optionButton2.setVisibility(View.GONE);
	}

	/**
	 * Restores the per-page defaults: "default" page type, menu icon per hideMenuIcon, both option
	 * buttons hidden and every mapped item checked. REFRESH is not in the map and keeps its state.
	 */
	private void resetMenuState() {
		pageType = "default";
		if (hideMenuIcon) {
			menuButton.setVisibility(View.GONE);
		} else {
			menuButton.setVisibility(View.VISIBLE);
		}
		hideOptionButtons();
		for (Entry<String, MenuItemType> entry : menuItemsByKey.entrySet()) {
			setMenuItemVisible(entry.getValue(), true);			
		}
	}

	/**
	 * Sets the flag on every entry of the given type; a null type matches none. menuItems must
	 * already exist, which initMenuItems ensures before any page loads.
	 */
	private void setMenuItemVisible(MenuItemType menuType, boolean checked) {
		for (ShareMenuEntry menuEntry : menuItems) {
			if (menuEntry.type.equals(menuType)) {
				menuEntry.checked = checked;
			}
		}
	}

	/**
	 * init 'more' menu items
	 */
	private void initMenuItems() {
		// Each call builds a fresh list with every item checked. The map entries are only
		// overwritten with the same values.
		menuItems = new ArrayList<WebViewUi.ShareMenuEntry>();
		menuItems.add(new ShareMenuEntry(MenuItemType.SHARECONTACTER, true, R.drawable.share_contacter_icon,
				R.string.share_contater_msg));
		menuItems.add(new ShareMenuEntry(MenuItemType.OPENBROWSER, true, R.drawable.open_browser_icon,
				R.string.open_in_borwser));
		menuItems.add(new ShareMenuEntry(MenuItemType.REFRESH, true, R.drawable.refresh_icon, R.string.refresh_msg));
		menuItems
				.add(new ShareMenuEntry(MenuItemType.MORESHARE, true, R.drawable.more_share_icon, R.string.more_shre_msg));

		menuItemsByKey.put("menuItem:share:contacts", MenuItemType.SHARECONTACTER);
		menuItemsByKey.put("menuItem:openInBrowser", MenuItemType.OPENBROWSER);
		menuItemsByKey.put("menuItem:share", MenuItemType.MORESHARE);
	}

	/**
	 * The body is empty, so this screen applies nothing in this hook.
	 */
	@Override
	protected void setStatusBarBg(Activity activity) {
	}

	@Override
	public boolean isLeftOnlySildingFinishLayout() {
		// Returns true for this screen.
		return true;
	}

	/**
	 * Besides file choosing, progress and titles, it carries the JS-to-native channel: the page
	 * writes prefixed console messages, and these are routed to the bridge WebView.
	 */
	public class WebChromeClientImpl extends WebChromeClient {
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			String message = consoleMessage.message();
			if (message.startsWith("__JS_CALL_NATIVE_MESSAGE_PREFIX__")) {
				LogUtil.debug("BridgeWebChromeClient", "JS call native message = " + message);
				// 33 is the length of the call prefix, so only the payload after it reaches
				// handleJSCall.
				webView.handleJSCall(message.substring(33));
				return true;
			} else if (message.startsWith("__JS_RETURN_DATA_PREFIX__")) {
				LogUtil.debug("BridgeWebChromeClient", "JS call native message = " + message);
				// 25 is the length of the return-data prefix, which is stripped the same way
				// before handleJSReturnData.
				webView.handleJSReturnData(message.substring(25));
				return true;
			}
			// Other console messages get the default handling.
			return super.onConsoleMessage(consoleMessage);
		}

		// For Android > 5.0
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			LogUtil.info("BridgeWebChromeClient", "onShowFileChooser 5.0+");
			// A chooser that is still pending gets null before it is replaced, so the WebView's
			// earlier request completes.
			if (uploadMessageAboveL != null) {
				uploadMessageAboveL.onReceiveValue(null);
				uploadMessageAboveL = null;
			}
			uploadMessageAboveL = filePathCallback;
			Intent chooserIntent = fileChooserParams.createIntent();
			try {
				startActivityForResult(chooserIntent, 106);
			} catch (Exception e) {
				// If no activity can handle the chooser intent, the field is cleared and false
				// tells the WebView the chooser was not shown.
				uploadMessageAboveL = null;
				LogUtil.e("BridgeWebChromeClient", "onShowFileChooser above L exception: " + e);
				return false;   
			}
			return true;	
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress); // 将进度条progress传递
			progressBar.setProgress(newProgress); // 更新进度条progress
			// The bar is hidden once a load reaches 100.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if (BBSUtil.isBBSId(appId) && "bbs".equals(category)) {
				return;
			}
			// appName is shown only while the page has no back history. After one navigation,
			// detailTitle, jsTitle or the page's own title takes over.
			if (appName != null && !view.canGoBack()) {
				titleView.setText(appName);
			} else if (detailTitle != null) {
				titleView.setText(detailTitle);
			} else if (!TextUtils.isEmpty(jsTitle)) {
				titleView.setText(jsTitle);
			} else {
				titleView.setText(title);
			}
		}
	}

	/**
	 * One entry of the share menu, holding its icon and title resources. checked marks whether the
	 * entry is shown, and the hide/show and reset methods toggle it by type.
	 */
	public class ShareMenuEntry {
		public MenuItemType type;
		public int iconRes;
		public int titleRes;
		public boolean checked;

		public ShareMenuEntry(MenuItemType type, boolean checked, int iconRes, int titleRes) {
			this.type = type;
			this.checked = checked;
			this.iconRes = iconRes;
			this.titleRes = titleRes;
		}
	}
}
