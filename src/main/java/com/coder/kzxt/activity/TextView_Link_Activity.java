/*
 * Shows a web page inside a WebView. The page URL and title come from the intent, and a progress
 * bar follows loading. The back arrow closes the screen. The hardware back key first steps back
 * through the page history and only leaves the screen when there is nothing left to go back to.
 * Resume and pause are reported to the statistics service.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.utils.UILApplication;

/**
 * 网页链接界面：在WebView中显示web_url，标题为title
 */
public class TextView_Link_Activity extends Activity {
	private WebView mywebView;
	private ProgressBar pb_web_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_link);
		UILApplication.getInstance().addActivity(this);
		// Read as a CharSequence, which also accepts a String extra; when the extra is absent no
		// page is loaded and the WebView stays blank.
		CharSequence webUrl = getIntent().getCharSequenceExtra("web_url");
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.title)).setText(title == null ? "" : title);
		((ImageView) findViewById(R.id.leftImage)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pb_web_url = (ProgressBar) findViewById(R.id.pb_web_url);
		mywebView = (WebView) findViewById(R.id.mywebView);
		mywebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to another app.
		mywebView.setWebViewClient(new WebViewClient());
		mywebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pb_web_url.setProgress(newProgress);
				// The bar is hidden only at exactly 100 and shows again if a later navigation
				// reports lower progress.
				pb_web_url.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
			}
		});
		if (webUrl != null) {
			mywebView.loadUrl(webUrl.toString());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 网页可以后退时先后退
		if (keyCode == KeyEvent.KEYCODE_BACK && mywebView.canGoBack()) {
			mywebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
