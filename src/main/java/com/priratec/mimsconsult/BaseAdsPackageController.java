/*
 * Base for screens that show an advertisement order. Subclasses fill the screen in bindData, and
 * sizeAdView fixes the image size in dp and makes the container's height match it.
 */
package com.priratec.mimsconsult;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.priratec.mimsconsult.domain.AdvertisementOrder;

public abstract class BaseAdsPackageController  extends AbstractActivity{
	public abstract void bindData(AdvertisementOrder order); 
	/**
	 * Converts the dp sizes to pixels; for example, 250 dp at density 2.0 becomes 500 px. Both
	 * views must already have layout params. The container takes the image's pixel height and
	 * centers its content, and its width is left unchanged.
	 */
	protected final void sizeAdView(ImageView adView,int height, int width, RelativeLayout adsLayout)
	{
		adView.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, this.getResources().getDisplayMetrics());
		adView.getLayoutParams().width=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, this.getResources().getDisplayMetrics());
	
		Display display = getWindowManager().getDefaultDisplay();
		 DisplayMetrics outMetrics = new DisplayMetrics (); 
		display.getMetrics(outMetrics);
		float density  = getResources().getDisplayMetrics().density;
		int widthPixels  = outMetrics.widthPixels;
		int heightPixels = outMetrics.heightPixels;
	    adsLayout.getLayoutParams().height=  adView.getLayoutParams().height;
	    adsLayout.setGravity(Gravity.CENTER);
	}
}
