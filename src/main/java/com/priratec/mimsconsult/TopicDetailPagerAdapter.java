/*
 * Abstract ViewPager adapter that shows one inflated webview page per topic item. inflatePages
 * creates the page views and must run before getCount reports any pages. The first time
 * instantiateItem shows an item, it copies the stored user info into the topic activity and loads
 * content either from the subclass's getTopicHtml or through a ConferenceDetailTask, then marks
 * the item's map with HAS_LOADED_KEY; later visits call showAssetLink instead.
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
import android.widget.RelativeLayout;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.services.ConferenceDetailTask;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.ContentUtils;

import java.util.ArrayList;

abstract class TopicDetailPagerAdapter extends PagerAdapter {

    private PubAbstractTopicDetailActivity topicActivity;
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList pageViews;
    private ArrayList items;

    /**
     * The subclasses here return the page content for an item id as a JSON string with body,
     * title, logo and issue_date.
     */
    abstract String getTopicHtml(String xxxId);

    public TopicDetailPagerAdapter(PubAbstractTopicDetailActivity topicActivity, Activity activity, ArrayList items) {
        super();
        this.topicActivity = topicActivity;
        this.activity = activity;
        this.items = items;
        this.inflater = (LayoutInflater) this.activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.pageViews = new ArrayList();
    }

    /**
     * Each call appends one page per item, so calling it twice doubles the page count.
     */
    public void inflatePages(int currentIndex) {
        View pageView = null;
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                pageView = this.inflater.inflate(R.layout.webview, null);
                this.pageViews.add(pageView);
            }
        }
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        // Counts pages rather than items, so it stays zero until inflatePages has run.
        return (this.pageViews != null && this.pageViews.size() > 0 ? this.pageViews.size() : 0);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes ViewPager treat every page as changed on
        // notifyDataSetChanged and instantiate it again.
        return POSITION_NONE;
    }

    public Object instantiateItem(View container, int position) {
        View pageView = (View) this.pageViews.get(position);
        ((ViewPager) container).addView(pageView, 0);

        News rowItem = (News) this.items.get(position);

        // The first time a page is shown its content is fetched; later it is shown from what was loaded.
        if (rowItem.map.get(PubAbstractTopicDetailActivity.HAS_LOADED_KEY) == null) {
            ProgressBar progressBar = (ProgressBar) pageView.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);

            AppPreferences appPers = new AppPreferences(this.topicActivity.getApplicationContext());
            ArticleInfo user = appPers.getUserInfo();

            // With no stored user no content is requested, yet the item is still marked as loaded
            // below.
            if (user != null) {
                this.topicActivity.loginId = user.title;
                this.topicActivity.userEmail = user.source;
                this.topicActivity.responseValue = user.author;

                // The activity's active flag selects local content from getTopicHtml; otherwise a
                // ConferenceDetailTask is started with the user's title and author, a fixed v1,
                // the channel and item ids, and the page view.
                if (((AbstractActivity) this.activity).active) {
                    String strHtml = getTopicHtml(rowItem.id);
                    new ContentUtils().loadNewsPage(this.activity, pageView, strHtml);
                } else {
                    this.topicActivity.dataService = this.topicActivity.getDataService();
                    this.topicActivity.userService = new ConferenceDetailTask(this.topicActivity, this.topicActivity.dataService);
                    this.topicActivity.userService.execute(user.title, user.author, "v1", rowItem.newsChannelTopic.MIMSChannelId, rowItem.id, pageView);
                }
            }

            rowItem.map.put(PubAbstractTopicDetailActivity.HAS_LOADED_KEY, "1");
            // Writes the marked item back, so the next instantiateItem for this position takes the
            // showAssetLink path.
            this.items.set(position, rowItem);
        } else {
            this.topicActivity.showAssetLink(rowItem.newsChannelTopic.MIMSChannelId, rowItem.id, rowItem.title, pageView);
        }

        RelativeLayout footerLayout = (RelativeLayout) this.topicActivity.findViewById(R.id.content_layout);
        // Re-raises the action bar after the page is added, so it stays drawn above the pager.
        footerLayout.bringChildToFront(this.topicActivity.actionBar);
        return pageView;
    }

    public boolean isViewFromObject(View container, Object object) {
        // Pages are their own keys, so an identity comparison is enough.
        return (container == (View) object);
    }

    public Parcelable saveState() {
        return null;
    }
}
