package com.priratec.mimsconsult;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.services.HTML5WebView;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.CacheStore;

import java.util.HashMap;

final class NewsDetailActivity$1 implements ViewPager.OnPageChangeListener {

		private NewsDetailActivity activity;
		
		NewsDetailActivity$1(NewsDetailActivity newsDetailActivity) {
			this.activity = newsDetailActivity;
		}

		//not implemented
        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
            return;
        }
        //not implemented
        @Override
        public void onPageScrollStateChanged(int statusCode) {
            return;
        }

		@Override
		public void onPageSelected(int position) {
            NewsDetailActivity.currentIndex = position;
            this.activity.actionBar.setTitle(String.format("%d of %d", position + 1, this.activity.newsList.size()));
            HashMap mapItem = ((News) this.activity.newsList.get(NewsDetailActivity.currentIndex)).map;
            this.activity.getIntent().putExtra("news", mapItem);

            this.activity.actionBar.removeAction(this.activity.leftAction);
            this.activity.actionBar.removeAction(this.activity.rightAction);

            this.activity.leftAction = new NewsDetailBookmarkAction(this.activity);
            this.activity.actionBar.addAction(this.activity.leftAction);

            this.activity.rightAction = new ShareAction(this.activity);
            this.activity.actionBar.addAction(this.activity.rightAction);

            //adjust font size when swiping
            for (int i = 0; i < this.activity.pager.getChildCount(); i++) {

                View v = this.activity.pager.getChildAt(i);
                HTML5WebView webview = (HTML5WebView) v
                        .findViewById(this.activity.webViewId);

                if (webview != null) {

                    webview.loadUrl("javascript:setSize("
                            + new AppPreferences(this.activity.getApplicationContext()).getFontSize()
                            + ");" + "init();");
                }
            }

            //store the viewed item
            new CacheStore(this.activity.getApplicationContext(), 4)
            	.saveNewsItem(mapItem,  this.activity.newsCategory);
            
            activity.loadCurrentNewsAds();
			
		}
}
