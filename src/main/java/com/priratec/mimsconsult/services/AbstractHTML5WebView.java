package com.priratec.mimsconsult.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.ActionBar;

/**
 * Web view for topic pages that can be embedded in a host layout. It starts inside a frame of its
 * own (the host moves it into its layout), downloads ".pdf" links, and shows HTML5 fullscreen
 * video through hooks, so the hosting activity decides where the fullscreen view goes.
 */
public abstract class AbstractHTML5WebView extends WebView {

	Context context;
	private FrameLayout contentLayout;
	private View customView;
	private WebChromeClient.CustomViewCallback customViewCallback;
	private boolean fullscreenMode;

	public AbstractHTML5WebView(Context context) {
		super(context);
		this.context = context;

		// The web view starts in a frame of its own; hosts take it out with getParent().removeView.
		this.contentLayout = new FrameLayout(context);
		this.contentLayout.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(false);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(false);
		settings.setDomStorageEnabled(true);

		setWebChromeClient(new TopicChromeClient());
		setWebViewClient(new AbstractPdfLinkClient(this, (byte) 0));
	}

	/**
	 * With fullscreen mode on, a fullscreen view covers the web view where it stands; with it off,
	 * the enterFullscreen/exitFullscreen hooks place it in the host's layout.
	 */
	public final void setFullscreenMode(boolean fullscreenMode) {
		this.fullscreenMode = fullscreenMode;
	}

	public final void initialize(boolean fullscreenMode) {
		setFullscreenMode(fullscreenMode);
	}

	/** Back key: closes a fullscreen view if one is showing. */
	public final void onBackKey() {
		if (this.customView != null) {
			hideCustomView();
		}
	}

	/** Closes any fullscreen view and pauses the page (stops playing media). */
	public final void releaseResources() {
		onBackKey();
		onPause();
	}

	protected abstract void hideActionBar(ActionBar actionBar);

	protected void enterFullscreen(View view) {
		showFullscreenView(view);
	}

	protected void exitFullscreen() {
		showContentLayout();
	}

	/** By default the fullscreen view covers the web view in the web view's parent. */
	protected void showFullscreenView(View view) {
		setVisibility(View.GONE);
		((ViewGroup) getParent()).addView(view);
	}

	protected void showContentLayout() {
		((ViewGroup) getParent()).removeView(this.customView);
	}

	private ActionBar findActionBar() {
		if (this.context instanceof Activity) {
			return (ActionBar) ((Activity) this.context).findViewById(R.id.actionbar);
		}
		return null;
	}

	private void hideCustomView() {
		if (this.fullscreenMode) {
			showContentLayout();
		} else {
			exitFullscreen();
		}
		ActionBar actionBar = findActionBar();
		if (actionBar != null) {
			actionBar.setVisibility(View.VISIBLE);
		}
		setVisibility(View.VISIBLE);
		this.customView = null;
		this.customViewCallback.onCustomViewHidden();
	}

	private final class TopicChromeClient extends WebChromeClient {

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Only one fullscreen view at a time: a second one is refused at once.
			if (customView != null) {
				callback.onCustomViewHidden();
				return;
			}
			customView = view;
			customViewCallback = callback;
			ActionBar actionBar = findActionBar();
			if (actionBar != null) {
				hideActionBar(actionBar);
			}
			if (fullscreenMode) {
				showFullscreenView(view);
			} else {
				enterFullscreen(view);
			}
		}

		@Override
		public void onHideCustomView() {
			if (customView != null) {
				hideCustomView();
			}
		}
	}
}
