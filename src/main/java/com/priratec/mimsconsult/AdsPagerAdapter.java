/*
 * Shows one ViewPager page per drawable id, each page an ImageView that opens the same fixed
 * target through an EmailClickListener when tapped. createAdViews inflates every page once and
 * keeps it in a list. instantiateItem attaches the stored view for a position and destroyItem
 * detaches it, so no page is inflated again while paging. createAdViews must run before the pager
 * asks for pages, because getCount reads the size of that list.
 */
package com.priratec.mimsconsult;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.AppPreferences;

import java.util.ArrayList;

final class AdsPagerAdapter extends PagerAdapter {
	private AdsDisplayActivity activity;
	private Context context;
	private int[] imageIds;
	private ArrayList adViews;

	public AdsPagerAdapter(AdsDisplayActivity activity, Context context, int[] imageIds, AppPreferences appPreferences) {
		super();
		this.activity = activity;
		this.context = context;
		this.imageIds = imageIds;
		this.adViews = new ArrayList();
	}

	/**
	 * Appends rather than replaces, so a second call doubles the page count. A null or empty
	 * imageIds leaves the list empty, and getCount then returns 0.
	 */
	public final void createAdViews() {
		if(imageIds != null && imageIds.length > 0) {
			for(int imgId : imageIds) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = inflater.inflate(R.layout.ads_item_layout, null);

				ImageView imageView = (ImageView) v.findViewById(R.id.imgAds);
				imageView.setImageResource(imgId);
				imageView.setOnClickListener(new EmailClickListener(activity.getApplicationContext(), 
						"http://www.healthnews.example", 1));
				adViews.add(v);
			}
		}
	}

	public final void destroyItem(View view, int position, Object object) {
		((ViewPager) view).removeView((View) object);
	}

	public final int getCount() {
		return adViews != null && adViews.size() > 0 ? adViews.size() : 0;
	}

	public final Object instantiateItem(View container, int position) {
		View view = (View) adViews.get(position);
		((ViewPager) container).addView(view, 0);
		return view;
	}

	public final boolean isViewFromObject(View view, Object object) {
		return view == (View) object;
	}

	public final Parcelable saveState() {
		return null;
	}
}
