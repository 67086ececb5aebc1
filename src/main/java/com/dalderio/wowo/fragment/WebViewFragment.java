/*
 * Full-screen web page: the address given to the constructor is loaded into a WebView when the
 * view is built, and the back button pops the screen.
 */
package com.dalderio.wowo.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.dalderio.wowo.R;

@SuppressLint("ValidFragment")
public class WebViewFragment extends BaseFragment {

	private String mUrl;
	private ImageButton mBackButton;
	private WebView mWebView;

	/**
	 * A non-default constructor trips the ValidFragment lint check, hence the suppression on the
	 * class.
	 */
	public WebViewFragment(String url) {
		this.mUrl = url;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.webview, null);
		mBackButton = (ImageButton) view.findViewById(R.id.btn_back);
		mWebView = (WebView) view.findViewById(R.id.webview);

		mBackButton.setOnClickListener(this);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(mUrl);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			mActivity.removeContent();
			break;
		}
	}
}
