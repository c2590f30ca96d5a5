/*
 * Shows the app's web pages in a ProgressWebView and keeps the header in step with navigation.
 * onCreateView picks a start URL, wires the five bottom tabs to fixed URLs, and installs the web
 * and chrome clients. loadUrl, link clicks and back steps each set the left button's tag: "0" on
 * the home URL and "1" elsewhere. That tag decides whether a press opens the sliding menu or goes
 * back. Page titles are cached by URL in titlePathes through the shared key field, so a back step
 * can restore the earlier title. MainActivity forwards back-key presses to onKeyDown and answers
 * the file chooser.
 */
package com.evtatec.project.app59;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtatec.project.push.PushApplication;

import java.util.HashMap;
import java.util.Map;

public class ContentFragment extends Fragment {
	private ProgressWebView webView;
	private ImageButton refresh, leftMenu;
	private View currentView;
	/**
	 * Time in ms of the last back step taken by exitApp; a second press within 500 ms of it shows
	 * the exit dialog instead.
	 */
	private long exitTime = 0;
	private TextView titleTextView, shouYe, product, guangbo, gouwuche,
			mytaobao;
	private RadioGroup barLayout;
	private LinearLayout showView;
	/**
	 * Cleared by onReceivedError, then read and reset to true by onPageFinished, so an error shows
	 * the error view for that one finished load only.
	 */
	private boolean isSuccess = true;
	/**
	 * shareUrl follows each link the WebView is about to open, and shareContent follows the latest
	 * page title; both are read through the getters below for sharing.
	 */
	private String shareUrl = URL1, shareContent;
	private Map<String, String> titlePathes;
	/**
	 * URL of the latest load request; onReceivedTitle files the received title under this key in
	 * titlePathes.
	 */
	private String key = "";
	private RelativeLayout titleLayout;
	/**
	 * These are static, so replacing URL1 with an intent extra changes the home URL for every
	 * instance, for the home tab and for every home check.
	 */
	private static String URL1 = "http://app.shop.example/",
			URL2 = "http://app.shop.example/jiu/index.html",
			URL3 = "http://app.shop.example/shijiu",
			URL4 = "http://app.shop.example/brand",
			URL5 = "http://app.shop.example/zhi";

	public void setCurrentViewParams(FrameLayout.LayoutParams layoutParams) {
		currentView.setLayoutParams(layoutParams);
	}

	/**
	 * MainActivity reads and writes these params while the pane slides to add top and bottom
	 * margins; the cast needs the inflated root to sit in a FrameLayout.
	 */
	public FrameLayout.LayoutParams getCurrentViewParams() {
		return (FrameLayout.LayoutParams) currentView.getLayoutParams();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		titlePathes = new HashMap<String, String>();
		currentView = inflater.inflate(R.layout.slidingpane_content_layout,
				container, false);
		webView = (ProgressWebView) currentView.findViewById(R.id.webview);
		refresh = (ImageButton) currentView.findViewById(R.id.refresh);
		leftMenu = (ImageButton) currentView.findViewById(R.id.left_menu);
		titleTextView = (TextView) currentView.findViewById(R.id.content_title);
		showView = (LinearLayout) currentView.findViewById(R.id.erroe_show);
		barLayout = (RadioGroup) currentView.findViewById(R.id.menu_layout);
		titleLayout = (RelativeLayout) currentView
				.findViewById(R.id.merchant_title);
		// An http or https "url" extra replaces the home URL before the first load; null, empty or
		// any other scheme keeps the default.
		String extraUrl = getActivity().getIntent().getStringExtra("url");
		if (isWebUrl(extraUrl)) {
			URL1 = extraUrl;
			loadUrl(URL1);
		} else {
			loadUrl(URL1);
		}
		// Default share text until onReceivedTitle replaces it with a page title.
		shareContent = getResources().getString(R.string.app_name);
		initView();
		initGroup(currentView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setWebViewClient(new HelloWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient(
				(MainActivity) getActivity()));
		// Downloads are handed to whatever app handles ACTION_VIEW for the URL.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Loads a fixed user page rather than reloading the current one.
				loadUrl("http://app.shop.example/user/");
			}
		});
		leftMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tag "0" means the home page is showing, so the button opens the sliding menu;
				// tag "1" makes it a back button.
				if (v.getTag().toString().equals("0"))
					((MainActivity) getActivity()).getSlidingPaneLayout()
							.openPane();
				else {
					if (webView.canGoBack()) {
						WebBackForwardList webBackForwardList = webView
								.copyBackForwardList();
						// Reads the entry one step back to learn where goBack will land, so the
						// icon and tag are set first. For example, history [home, list, detail] at
						// index 2 reads list and keeps tag "1".
						int currentIndex = webBackForwardList
								.getCurrentIndex();
						WebHistoryItem historyItem = webBackForwardList
								.getItemAtIndex(currentIndex - 1);
						String currentUrl = historyItem.getUrl();
						Log.e("", "current url is ========" + currentUrl);
						if (currentUrl.equals(URL1)) {
							leftMenu.setBackground(getActivity()
									.getResources().getDrawable(
											R.drawable.btn_menu));
							leftMenu.setTag("0");
						} else {
							leftMenu.setBackground(getActivity()
									.getResources().getDrawable(
											R.drawable.btn_back));
							leftMenu.setTag("1");
						}
						webView.goBack();
						// Restores the title cached for the destination URL; with nothing cached,
						// get returns null and the title shows empty.
						backShowTitle(currentUrl);
					} else {
						// Always true at this point, so a back-button tag with no history offers
						// the exit dialog.
						if (!webView.canGoBack()) {
							showDialog();
						}
					}
				}
			}
		});
		return currentView;
	}

	/**
	 * Accepts only strings whose parsed scheme is http or https, in any case; null and empty
	 * return false before parsing.
	 */
	private static boolean isWebUrl(String url) {
		if (url == null || url.equals("")) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme)
				|| "https".equalsIgnoreCase(scheme);
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public ProgressWebView getWebView() {
		return webView;
	}

	// 初始化界面
	private void initView() {
		// The global PushApplication flags hide the bottom tab bar and the title bar.
		if (!PushApplication.hasBar)
			barLayout.setVisibility(View.GONE);
		if (!PushApplication.hasTitle)
			titleLayout.setVisibility(View.GONE);
	}

	// 初始化RadioGroup
	private void initGroup(View view) {
		// Each tab loads one fixed URL; the home tab reads URL1 at click time, so it follows an
		// intent override.
		shouYe = (RadioButton) view.findViewById(R.id.sy);
		product = (RadioButton) view.findViewById(R.id.product);
		guangbo = (RadioButton) view.findViewById(R.id.guangbo);
		gouwuche = (RadioButton) view.findViewById(R.id.gouwuche);
		mytaobao = (RadioButton) view.findViewById(R.id.mytaobao);
		shouYe.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadUrl(URL1);
			}
		});
		product.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadUrl(URL2);
			}
		});
		guangbo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadUrl(URL3);
			}
		});
		gouwuche.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				loadUrl(URL4);
			}
		});
		mytaobao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				loadUrl(URL5);
			}
		});
	}

	/**
	 * MainActivity calls this only when the menu pane is fully closed. It always returns true.
	 * With history it goes through exitApp; without history it asks whether to exit.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			exitApp();
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK && !webView.canGoBack()) {
				showDialog();
			}
		}
		return true;
	}

	/**
	 * Does nothing until onCreateView has set webView, and url must be non-null. It updates the
	 * left button first, then records url in key so the next title is cached under it.
	 */
	public void loadUrl(String url) {
		if (webView != null) {
			Log.e("", "loadurl is -------======" + url);
			if (!url.equals(URL1)) {
				Log.e("", "111111111111111111");
				leftMenu.setBackground(getActivity().getResources().getDrawable(
						R.drawable.btn_back));
				leftMenu.setTag("1");
				Log.e("", "222222222222222222");
			} else {
				Log.e("", "333333333333333333");
				leftMenu.setBackground(getActivity().getResources().getDrawable(
						R.drawable.btn_menu));
				leftMenu.setTag("0");
			}
			key = url;
			webView.loadUrl(url);
		}
	}

	/**
	 * Confirming ends the whole process with System.exit(0); cancelling only closes the dialog.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.message_dialog));
		builder.setTitle("提示");

		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.exit(0);
					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		builder.create().show();
	}

	/**
	 * If more than 500 ms have passed since the last step, it goes back one page the same way the
	 * left back button does and records the time. A second call within 500 ms shows the exit
	 * dialog. It reads the entry before the current one, so the WebView must be able to go back.
	 */
	public void exitApp() {
		if ((System.currentTimeMillis() - exitTime) > 500) {
			WebBackForwardList webBackForwardList = webView
					.copyBackForwardList();
			int currentIndex = webBackForwardList.getCurrentIndex();
			WebHistoryItem historyItem = webBackForwardList
					.getItemAtIndex(currentIndex - 1);
			String currentUrl = historyItem.getUrl();
			if (currentUrl.equals(URL1)) {
				leftMenu.setBackground(getActivity().getResources().getDrawable(
						R.drawable.btn_menu));
				leftMenu.setTag("0");
			} else {
				leftMenu.setBackground(getActivity().getResources().getDrawable(
						R.drawable.btn_back));
				leftMenu.setTag("1");
			}
			webView.goBack();
			backShowTitle(currentUrl);
			exitTime = System.currentTimeMillis();
		} else {
			showDialog();
		}
	}

	// back 显示上一页的标题
	private void backShowTitle(String currentUrl) {
		titleTextView.setText(titlePathes.get(currentUrl));
	}

	/**
	 * Routes every link the page follows and always returns true, so this method alone decides.
	 * http links containing either marker substring open SecondActivity with the URL, and other
	 * http links load in place. Links with the two listed app prefixes are dropped. Any other
	 * scheme goes to ACTION_VIEW, and having no handler is ignored.
	 */
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("", "url is ------------" + url);
			// Recorded before any branch, so shareUrl and key name the link even when it opens
			// elsewhere or is dropped.
			shareUrl = url;
			key = url;
			if (!url.equals(URL1)) {
				Log.e("", "111111111111111111");
				leftMenu.setBackground(getActivity().getResources().getDrawable(
						R.drawable.btn_back));
				leftMenu.setTag("1");
				Log.e("", "222222222222222222");
			} else {
				Log.e("", "333333333333333333");
				leftMenu.setBackground(getActivity().getResources().getDrawable(
						R.drawable.btn_menu));
				leftMenu.setTag("0");
			}
			if (url.startsWith("http") || url.startsWith("https")) {
				if (url.contains("s.click.taobao.com") || url.contains("jump")) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), SecondActivity.class);
					intent.putExtra(SecondActivity.TURNURL, url);
					startActivity(intent);
				} else {
					view.loadUrl(url);
				}
			} else if (url.startsWith("taobaotravel:")
					|| url.startsWith("suning")) {
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// 没有应用能打开此链接
				}
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// A load that reported an error shows the error view when it finishes; resetting the
			// flag lets the next clean finish hide it again.
			if (isSuccess) {
				if (showView.getVisibility() == View.VISIBLE) {
					showView.setVisibility(View.GONE);
				}
			} else {
				showView.setVisibility(View.VISIBLE);
				isSuccess = true;
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			isSuccess = false;
		}
	}

	/**
	 * Handles uploads, the progress bar, location prompts and titles; mainActivity keeps the
	 * upload callback and receives the chooser result.
	 */
	private class MyWebChromeClient extends WebChromeClient {
		public MainActivity mainActivity = null;

		public MyWebChromeClient(MainActivity mainActivity) {
			this.mainActivity = mainActivity;
		}

		/**
		 * Every overload stores the WebView's callback in MainActivity and starts an image-only
		 * chooser with request code 1, ignoring acceptType and capture.
		 */
		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			mainActivity.setUploadMessage(uploadMsg);
			mainActivity.startActivityForResult(
					Intent.createChooser(i, "文件上传"), 1);

		}

		public void openFileChooser(ValueCallback uploadMsg,
				String acceptType, String capture) {
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			mainActivity.setUploadMessage(uploadMsg);
			mainActivity.startActivityForResult(
					Intent.createChooser(i, "文件上传"), 1);
		}

		public void openFileChooser(ValueCallback uploadMsg) {
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			mainActivity.setUploadMessage(uploadMsg);
			mainActivity.startActivityForResult(
					Intent.createChooser(i, "文件上传"), 1);

		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar hides; any lower value shows it again if hidden and sets its level,
			// so a new load brings the bar back.
			if (newProgress == 100) {
				webView.getProgressbar().setVisibility(View.GONE);
			} else {
				if (webView.getProgressbar().getVisibility() == View.GONE)
					webView.getProgressbar().setVisibility(View.VISIBLE);
				webView.getProgressbar().setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin,
				final GeolocationPermissions.Callback callback) {
			// The user's choice goes to callback with retain set to false, so the answer is not
			// remembered and the prompt can return.
			AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
			builder.setTitle("提示");
			builder.setMessage(origin + " 请求获取您的位置");
			builder.setPositiveButton("允许",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, true, false);
						}
					});
			builder.setNegativeButton("拒绝",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, false, false);
						}
					});
			builder.create().show();
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			Log.e("", "title is ------------" + title);
			// The title becomes the share text and the header. It is cached under key, the URL
			// last requested, for backShowTitle to restore.
			shareContent = title;
			titleTextView.setText(title);
			titlePathes.put(key, title);
		}

	}
}
