/*
 * Switches the brand detail screen between its normal content and a fullscreen HTML5 view handed
 * over by the base web view. showFullscreenView puts the given view in the fullscreen layout,
 * hides the content layout and turns the ads layout from visible to invisible; showContentLayout
 * undoes each of these steps. Every layout is found through the stored context, which must be a
 * PubResourceBrandDetailActivity for the casts to succeed.
 */
package com.priratec.mimsconsult;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.services.AbstractHTML5WebView;
import com.priratec.mimsconsult.utils.ActionBar;

final class Html5FullscreenController extends AbstractHTML5WebView{
	private Context context;

	public Html5FullscreenController (PubResourceBrandDetailActivity activity, Context context) {
		super(context);
		initialize( false);
		this.context = context;
	}


	@Override
	protected final void showContentLayout () {
		((LinearLayout) ((PubResourceBrandDetailActivity) context).findViewById(R.id.fullscreen_html5Layout)).setVisibility(View.GONE);    			
		((RelativeLayout) ((PubResourceBrandDetailActivity) context).findViewById(R.id.content_layout)).setVisibility(View.VISIBLE);

		RelativeLayout adsLayout = (RelativeLayout)((PubResourceBrandDetailActivity) context).findViewById(R.id.ads_layout);
		// Only an ads layout left invisible is restored, so one set to GONE elsewhere stays gone.
		if (adsLayout.getVisibility() == View.INVISIBLE) {
			adsLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected final void showFullscreenView (View div) {
		LinearLayout fullscreenLayout = (LinearLayout) ((PubResourceBrandDetailActivity) context).findViewById(R.id.fullscreen_html5Layout);
		// Clearing first leaves the fullscreen layout holding just the view passed in.
		fullscreenLayout.removeAllViews();
		fullscreenLayout.addView(div);
		fullscreenLayout.setVisibility(View.VISIBLE);

		((RelativeLayout) ((PubResourceBrandDetailActivity) context).findViewById(R.id.content_layout)).setVisibility(View.GONE);

		RelativeLayout adsLayout = (RelativeLayout)((PubResourceBrandDetailActivity) context).findViewById(R.id.ads_layout);
		if (adsLayout.getVisibility() == View.VISIBLE) {
			adsLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected final void hideActionBar (ActionBar actionBar) {
		actionBar.setVisibility(View.GONE);
	}
}
