/*
 * Shares the article shown in NewsDetailActivity, picked by its static currentIndex, as a fixed
 * message plus the url entry from the article's map. When the map or that entry is missing,
 * nothing is shared.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.utils.ContentUtils;
import com.priratec.mimsconsult.utils.IndexedAction;

final class ShareAction extends IndexedAction {
	private NewsDetailActivity activity;

	public ShareAction(NewsDetailActivity activity) {
		super(R.drawable.icon_android_share_white);
		this.activity = activity;
	}

	@Override
	public final void execute2() {
		News news = (News) activity.newsList.get(NewsDetailActivity.currentIndex);
		String newsTitle = "Take look the news from www.healthnews.example";
		if(news.map != null ) {
			String newsURL = (String) news.map.get("url");
			if (newsURL != null) {
				ContentUtils.shareText(activity, newsTitle, newsURL);
			}
		}
	}
}
