/*
 * Loads the page whose address arrives in the URL extra into a ProgressWebView and passes any
 * download that page starts to an ACTION_VIEW intent.
 */
package com.evtatec.project.app59;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.DownloadListener;

/**
 * 更新界面: opens the release page; a download started there goes to ACTION_VIEW.
 */
public class UpdateActivity extends Activity {

	/**
	 * Key of the intent extra, not an address; callers put the page under this key.
	 */
	public static String URL = "url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		ProgressWebView webView = (ProgressWebView) findViewById(R.id.webview);
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		webView.loadUrl(getIntent().getStringExtra(URL));
	}
}
