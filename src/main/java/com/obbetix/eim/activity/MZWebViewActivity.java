/*
 * Shows a web page in a WebView, titled from the intent's "title" extra and loaded from its "url"
 * extra, with built-in defaults for both. A loading image animates between page start and finish.
 * On a load error, the web view's parent layout keeps only its last child and gets an inflated
 * error layout in front. That error layout carries its own header, which initHeader then
 * configures.
 */
package com.obbetix.eim.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obbetix.eim.R;
import com.obbetix.mzlibs.view.HeaderLayoutNew;

public class MZWebViewActivity extends BaseActivity {

	private WebView webView;
	private ImageView loadingImage;
	private View errorView;
	private HeaderLayoutNew header;
	private String url;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mz_web_view);
		title = this.getIntent().getStringExtra("title");
		url = this.getIntent().getStringExtra("url");
		// Missing extras fall back to the agreement title and page.
		if (null == title) {
			title = getString(R.string.play_live_user_protocol);
		}
		if (null == url) {
			url = "http://image.example/legal/agreement.html";
		}
		initViews();
	}

	private void initViews() {
		header = (HeaderLayoutNew) findViewById(R.id.mz_web_view_header);
		initHeader();

		initWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		loadingImage = (ImageView) findViewById(R.id.mz_web_view_img);
		webView = (WebView) findViewById(R.id.mz_web_view);
		// JavaScript is enabled so pages that need scripts can run in this view.
		assert webView != null;
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every followed link loads in this same WebView instead of leaving the app.
				webView.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Cancelling drops a page with any certificate error; no error view is shown for
				// it.
				handler.cancel();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Animation loadAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
				loadingImage.setVisibility(View.VISIBLE);
				loadingImage.startAnimation(loadAnimation);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loadingImage.clearAnimation();
				loadingImage.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				showErrorView();
			}
		});
		webView.loadUrl(url);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

	}

	protected void showErrorView() {
		// Requires the web view's parent to be a RelativeLayout, or the cast throws.
		RelativeLayout group = (RelativeLayout) webView.getParent();
		ensureErrorView();
		// keep only the last child and put the error view in front of it
		while (group.getChildCount() > 1) {
			// Example: with three children, the first two are removed and only the last stays
			// behind the error view.
			group.removeViewAt(0);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		group.addView(errorView, 0, params);
	}

	protected void ensureErrorView() {
		if (errorView == null) {
			// Inflated once; repeated errors reuse the same view. The header field is repointed to
			// the error layout's header, so its title and back action work there.
			errorView = View.inflate(this, R.layout.web_view_error, null);
			header = (HeaderLayoutNew) errorView.findViewById(R.id.web_view_header);
			initHeader();
		}
	}

	private void initHeader() {
		// Configures whichever header the field currently points to, first the page header and
		// later the error layout's.
		header.setTitle(title);
		header.setOnBackClickListener(new HeaderLayoutNew.OnBackClickListener() {
			@Override
			public void onClick(View view) {
				MZWebViewActivity.this.finish();
			}
		});
	}

}
