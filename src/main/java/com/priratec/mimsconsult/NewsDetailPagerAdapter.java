/*
 * Pages through a list of News articles, giving each one a webview layout that is filled the first
 * time the page is shown. A page whose article lacks the HAS_LOADED flag shows its progress bar.
 * If the host activity is active, the page is filled from the cached HTML for the article's
 * category; otherwise a ConferenceDetailTask fetches the article. The article is then flagged, so
 * later visits render cached HTML through renderNewsHtml. Page views live for the adapter's
 * lifetime, and destroyItem only detaches them.
 */
package com.priratec.mimsconsult;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.ConferenceDetailTask;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentUtils;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

final class NewsDetailPagerAdapter extends PagerAdapter {
	private ArrayList news;
	private ArrayList pageViews;
	private NewsDetailActivity detailActivity;

	private Activity hostActivity;
	private LayoutInflater inflater;

	public NewsDetailPagerAdapter(NewsDetailActivity activity, Activity activity2, ArrayList news) {
		super();
		this.detailActivity = activity;
		this.hostActivity = activity2;

		this.news = news;
		this.inflater = (LayoutInflater) activity2.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pageViews = new ArrayList();
	}

	/**
	 * Each call adds one inflated page per article that has none yet, so page index n always
	 * matches article index n.
	 */
	public final void createPageViews() {
		if(news != null && news.size() > 0) {
			for(int x = pageViews.size(); x < news.size(); x++) {
				View v = inflater.inflate(R.layout.webview, null);
				pageViews.add(v);
			}
		}
	}

	public final void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	public final int getCount() {
		return pageViews != null && pageViews.size() > 0 ? pageViews.size() : 0;
	}

	/**
	 * POSITION_NONE makes the ViewPager treat every page as changed on each data change, so pages
	 * added by createPageViews are picked up.
	 */
	public final int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	public final Object instantiateItem(View container, int position) {
		View page = (View) pageViews.get(position);
		((ViewPager) container).addView(page, 0);
		News news2 = (News) news.get(position);
		CacheEntry2 entry;
		String html;
		// Already loaded: the article id is looked up among the cached entries for the activity's
		// category and rendered when found; with no match the page keeps what it showed.
		if(news2.map.get("HAS_LOADED") != null) {
			entry = new CacheStore(detailActivity.getApplicationContext(), 
					23).getPubNewsList(detailActivity.newsCategory);

			for(Iterator it = entry.entries.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry2 = (Map.Entry) it.next();
				String newsKey = (String) entry2.getKey();
				String newsHtml = (String) entry2.getValue();
				if(newsKey.equals(news2.id)) {
					StringBuilder htmlBuilder = new StringBuilder();
					htmlBuilder.append("load from cache: ");
					htmlBuilder.append(news2.title);
					detailActivity.renderNewsHtml(page, newsHtml);
					break;		
				}
			}
		} else {
			((ProgressBar)page.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
			// Without user info no content is requested, and the flag below is still set.
			ArticleInfo articleInfo = detailActivity.session.getUserInfo();
			if(articleInfo != null) {	
				detailActivity.loginId = articleInfo.title;
				detailActivity.userEmail = articleInfo.source;
				detailActivity.responseValue = articleInfo.author;
				if(((AbstractActivity)hostActivity).active) {				
					CacheEntry2 cacheEntry2 = new CacheStore(detailActivity.getApplicationContext(), 
							23).getPubNewsList(detailActivity.newsCategory);
							ContentUtils contentUtils = new ContentUtils();
							// JSON body with an offline message, used only when the cache has no
							// entry under this article id.
							html = "{\"body\":\"News & CME cannot be displayed because the Internet connection appears to be offline\",\"title\":\"\",\"logo\":\"\",\"issue_date\":\"\"}";
							if(cacheEntry2.entries.containsKey(news2.id))
								html = (String) cacheEntry2.entries.get(news2.id);

							contentUtils.loadNewsPage(hostActivity, page, html);
				} else {
					detailActivity.pendingTask = new ConferenceDetailTask(detailActivity, ApiRequest.GET_NEWS_DETAILS);
					// Passes the session's title and author fields, "v1", the channel id, the
					// article id and this page, so the task knows which view to fill.
					detailActivity.pendingTask.execute(
							articleInfo.title,
							articleInfo.author,
							"v1",
							news2.newsChannelTopic.MIMSChannelId,
							news2.id, 
							page);
				}
			}

			// The flag is written into the article's map and the item is stored back, so the next
			// instantiateItem for this position takes the cached branch.
			news2.map.put("HAS_LOADED", "1");
			new StringBuilder("set status loaded to ").append(news2.title);
			news.set(position, news2);
		}
		return page;
	}

	public final boolean isViewFromObject(View view, Object object) {
		return view == (View) object;
	}

	public final Parcelable saveState() {
		return null;
	}
}
