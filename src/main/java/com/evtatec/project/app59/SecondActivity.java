/*
 * Shows one web page in a ProgressWebView. onCreate reads the target address from the intent extra
 * keyed by TURNURL and loads it, then configures JavaScript, DOM storage, the page clients and
 * downloads. HelloWebViewClient keeps http(s) navigation inside the view, ignores a few custom
 * schemes and hands other schemes to external apps. Page titles feed both the header text and
 * shareContent. The Back key walks the web history, but finishes the activity when the previous
 * entry's address contains one of several listed host fragments.
 */
package com.evtatec.project.app59;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evtatec.project.share.ShareUtil;

/**
 * 二级界面
 *
 */
public class SecondActivity extends Activity {

	private ProgressWebView webView;
	private TextView secondTitle;
	/**
	 * Extra key that callers such as MenuFragment use to pass the page address.
	 */
	public static String TURNURL = "url";
	/**
	 * Static, so it outlives the activity instance; when the extra is missing or empty, onCreate
	 * loads the address stored by an earlier instance.
	 */
	private static String URL = "";
	/**
	 * Overwritten with each address intercepted by shouldOverrideUrlLoading.
	 */
	private String shareUrl="";		//分享网址
	private String shareContent="";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		if (getIntent().getStringExtra(TURNURL) != null
				&& !(getIntent().getStringExtra(TURNURL).equals(""))) {
			URL = getIntent().getStringExtra(TURNURL);
		}
		Log.e("", "get url is ------------"+URL);
		
		webView = (ProgressWebView) findViewById(R.id.webview_second);
		secondTitle = (TextView) findViewById(R.id.second_title);
		
		// webView was assigned just above, so the null guard in loadUrl lets this load go through.
		loadUrl(URL);
		
		webView.getSettings().setJavaScriptEnabled(true); // 如果访问的页面中有Javascript，则webview必须设置支持Javascript
		//使用localStorage则必须打开 
		webView.getSettings().setDomStorageEnabled(true); 
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setWebViewClient(new HelloWebViewClient());
		//WebView自身滚动条,定义Webview中滚动条的显示模式
		//滚动条在WebView内容的外面且覆盖显示
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Each title change updates both shareContent and the header text.
				shareContent = title;
				secondTitle.setText(title);
			}

		});
		
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are not saved here; the address is handed to whatever app handles
				// ACTION_VIEW.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
	}
	
	public void onBack(View v){
		finish();
	}
	
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("", "url is ------------"+url);
			 shareUrl = url;
			// Checking "http" already matches "https" addresses, which load in this same view.
			if(url.startsWith("http")||url.startsWith("https")){
				view.loadUrl(url);
			}else if (url.startsWith("tmall:") || url.startsWith("taobaotravel:") || url.startsWith("suning")){
				// 这些协议不做处理
			}else{
				// Other schemes go to an external app; if none can handle them, the exception is
				// swallowed and the current page stays.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); 
				try {
					startActivity(intent); 
				} catch (ActivityNotFoundException e) {
					// 没有应用能打开此链接
				}
			}
			// Returning true means the WebView never loads the address itself, so every navigation
			// goes through the branches above.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}
	}
	
	/**
	 * 分享
	 */
	public void doShare(View v){
		ShareUtil util = new ShareUtil(this);
		util.showShare("http://m.huigou.example", "我正在用惠购通进行抢购，淘宝天猫特卖1折起，9.9元包邮天天有，亲也来体验一下吧，超赞!");
	}

	/**
	 * The null guard drops calls made before onCreate has found the view.
	 */
	public void loadUrl(String newUrl) {
		if (webView != null) {
			webView.loadUrl(newUrl);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back with web history is handled here; otherwise default key handling applies.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			WebBackForwardList webBackForwardList = webView.copyBackForwardList();
			// Reads the entry one step before the current index, the page Back would return to:
			// with history [A, B] and index 1, it reads A.
			String currentUrl = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex()-1).getUrl();
			Log.e("", "current url is ========"+currentUrl);
			// If that previous page contains any listed host fragment, the activity finishes
			// instead of returning to it.
			if(currentUrl.contains("s.click.taobao.com") || currentUrl.contains("yiqifa.com")
					|| currentUrl.contains("union.click.jd.com") || currentUrl.contains("product.dangdang.com")
					|| currentUrl.contains("item.yhd.com") || currentUrl.contains("promo.dangdang.com")){
				finish();
			}else{
				webView.goBack();
			}
			// The key is consumed in both branches.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
