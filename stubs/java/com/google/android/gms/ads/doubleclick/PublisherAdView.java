// Stand-in for the Google Mobile Ads SDK (DoubleClick) banner view. The ads service is not rebuilt:
// nothing goes over the network and every request ends in "no fill" (error code 3), reported to the
// listener on the main looper as the SDK does.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends View {

	private AdSize[] adSizes;
	private String adUnitId;
	private AdListener adListener;

	public PublisherAdView(Context context) {
		super(context);
	}

	public void setAdSizes(AdSize... adSizes) {
		if (adSizes == null || adSizes.length == 0) {
			throw new IllegalArgumentException("The supported ad sizes must contain at least one valid ad size.");
		}
		this.adSizes = adSizes.clone();
		requestLayout();
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.adListener = listener;
	}

	public void loadAd(PublisherAdRequest request) {
		if (adSizes == null || adUnitId == null) {
			throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (adListener != null) {
					adListener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_NO_FILL);
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (adSizes == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (adSizes[0].getWidth() * density + 0.5f), widthMeasureSpec),
				resolveSize((int) (adSizes[0].getHeight() * density + 0.5f), heightMeasureSpec));
	}
}
