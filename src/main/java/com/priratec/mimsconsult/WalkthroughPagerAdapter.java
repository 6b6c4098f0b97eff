/*
 * Pages the walkthrough images in a ViewPager. buildPages must run before the adapter is used,
 * turning each drawable id in images into an inflated page view; until then getCount is 0.
 * instantiateItem adds the prebuilt view and returns it as the page key, which isViewFromObject
 * compares by identity, and destroyItem removes it from the pager.
 */
package com.priratec.mimsconsult;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.mimsconsult.mims.com.R;

import java.util.ArrayList;

/**
 * 
 * This adapter is used in the walkthrough activity
 * 
 */
final class WalkthroughPagerAdapter extends PagerAdapter
{
    /**
     * Drawable resource ids, one per page.
     */
    private ArrayList images;
    private ArrayList pageViews;
    private Context context;
    private WalkthroughDisplayActivity activity;

    public WalkthroughPagerAdapter(WalkthroughDisplayActivity activity,
	    Context context, ArrayList images)
    {
	super();
	this.activity = activity;
	this.context = context;
	this.images = images;
	pageViews = new ArrayList();
    }

    public final void buildPages()
    {
	// With a null or empty list, pages from an earlier build are left in place.
	if (images != null && images.size() > 0)
	{
	    pageViews.clear();
	    WindowManager manager = (WindowManager) context
		    .getSystemService(Context.WINDOW_SERVICE);
	    Display display = manager.getDefaultDisplay();
	    int orientation = display.getOrientation();

	    display = activity.getWindowManager().getDefaultDisplay();
	    int width = display.getWidth();
	    int height = display.getHeight();

	    for (Integer image : (ArrayList<Integer>) this.images)
	    {
		LayoutInflater inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater
			.inflate(R.layout.walkthrough_item_layout, null);
		ImageView imageView = (ImageView) view
			.findViewById(R.id.imgAds);
		imageView.setImageResource(image);

		pageViews.add(view);
	    }
	}
    }

    @Override
    public final void destroyItem(View pager, int position, Object view)
    {
	((ViewPager) pager).removeView((View) view);
    }

    @Override
    public final int getCount()
    {
	if (pageViews != null && pageViews.size() > 0)
	    return pageViews.size();
	else
	    return 0;
    }

    @Override
    public final Object instantiateItem(View pager, int position)
    {
	View view = (View) pageViews.get(position);
	((ViewPager) pager).addView(view, 0);
	return view;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object)
    {
	return view == ((View) object);
    }

    @Override
    public final Parcelable saveState()
    {
	// Returning null means no pager state is saved.
	return null;
    }
}
