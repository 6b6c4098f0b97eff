/*
 * Back button for the action bar: it steps the HTML5WebView back through its history, or finishes
 * the host once no history is left.
 */
package com.priratec.mimsconsult.services;

import android.app.Activity;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

final class BackActionItem extends IndexedAction {

	public BackActionItem(HTML5WebView webView) {
		super(R.drawable.icon_back);
		this.webView = webView;
	}

	private HTML5WebView webView;

	/** {@inheritDoc} */
	@Override
	public final void execute2() {
		// The else branch casts context to Activity, so the view must be built with an Activity
		// context.
		if (webView.canNavigateBack()) {
			webView.navigateBack();
		} else {
			((Activity) webView.context).finish();
		}
	}
}
