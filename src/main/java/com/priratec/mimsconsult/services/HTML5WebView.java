package com.priratec.mimsconsult.services;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.ActionBar;

/**
 * A web view that can show HTML5 video full screen. getLayout() is the screen it lives in: the
 * action bar (home = back through the history) over the page, and a container that takes the
 * full-screen custom view in place of both (HTML5ChromeClient). Links to PDF files are downloaded
 * too (PdfLinkWebViewClient).
 */
public class HTML5WebView extends WebView {

	Context context;
	FrameLayout layout;
	FrameLayout contentLayout;
	FrameLayout customViewContainer;
	View customView;
	WebChromeClient.CustomViewCallback customViewCallback;
	private HTML5ChromeClient chromeClient;

	public HTML5WebView(Context context) {
		super(context);
		this.context = context;

		layout = new FrameLayout(context);
		customViewContainer = new FrameLayout(context);
		customViewContainer.setVisibility(View.GONE);
		layout.addView(customViewContainer, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		contentLayout = new FrameLayout(context);
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		ActionBar actionBar = new ActionBar(context, null);
		actionBar.setId(R.id.actionbar);
		actionBar.setHomeAction(new BackActionItem(this));
		column.addView(actionBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		column.addView(this, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		contentLayout.addView(column);
		layout.addView(contentLayout, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setDomStorageEnabled(true);

		chromeClient = new HTML5ChromeClient(this, (byte) 0);
		setWebChromeClient(chromeClient);
		setWebViewClient(new PdfLinkWebViewClient(this, (byte) 0));
	}

	public View getLayout() {
		return layout;
	}

	public boolean isCustomViewShowing() {
		return customView != null;
	}

	public void hideCustomView() {
		chromeClient.onHideCustomView();
	}

	public boolean canNavigateBack() {
		return canGoBack();
	}

	public void navigateBack() {
		goBack();
	}

	/**
	 * The back key first closes a full-screen view, then steps back through the history.
	 */
	public boolean canHandleBack() {
		return isCustomViewShowing() || canGoBack();
	}

	public void handleBack() {
		if (isCustomViewShowing()) {
			hideCustomView();
		} else {
			goBack();
		}
	}
}
