/*
 * Supplies a ViewPager with one web-view page per conference topic. loadPages inflates all pages
 * up front and must run before the pager asks for its count, because getCount reports the prebuilt
 * views rather than the topics. A page's content is requested only the first time it is
 * instantiated. After that, a HAS_LOADED marker in the topic's map blocks further loads, and the
 * pager re-adds the same view object.
 */
package com.priratec.mimsconsult;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.domain.pub.ConferenceTopic;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.ConferenceDetailTask;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentUtils;

import java.util.ArrayList;

final class ConferencePagerAdapter extends PagerAdapter {
    private Activity activity;
    private ConferenceDetailActivity conferenceActivity;
    private ArrayList pageViews;
    private LayoutInflater inflater;
    private ArrayList topics;

    public ConferencePagerAdapter(ConferenceDetailActivity conferenceActivity, Activity activity, ArrayList topics) {
        super();
        this.conferenceActivity = conferenceActivity;
        this.activity = activity;
        this.topics = topics;
        inflater = (LayoutInflater) activity.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pageViews = new ArrayList();
    }

    /**
     * Each call appends one view per topic, so a second call doubles the page count. A null or
     * empty topic list leaves the count at zero.
     */
    public final void loadPages() {
        if (topics != null && topics.size() > 0)
            for (int i = 0; i < topics.size(); i++) {
                View page = inflater.inflate(R.layout.webview, null);
                pageViews.add(page);
            }
    }

    @Override
    public final void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    @Override
    public final int getCount() {
        return pageViews != null && pageViews.size() > 0 ? pageViews.size() : 0;
    }

    @Override
    public final int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE, so every notifyDataSetChanged makes the pager drop and
        // re-add all pages.
        return -2;
    }

    @Override
    public final Object instantiateItem(View collection, int position) {
        View view = (View) pageViews.get(position);
        ((ViewPager) collection).addView(view, 0);

        ConferenceTopic topic = (ConferenceTopic)topics.get(position);
        if (topic.map.get("HAS_LOADED") == null) {
            WebView webpage = (WebView) view.findViewById(R.id.webpage);
            webpage.setVisibility(View.VISIBLE);
            ProgressBar progress = (ProgressBar) view.findViewById(R.id.progressBar);
            progress.setVisibility(View.VISIBLE);
            // Without stored user info nothing is requested, yet the page is still marked as
            // loaded below.
            ArticleInfo userInfo = conferenceActivity.sessionManager.getUserInfo();
            if (userInfo != null) {
                topic.map.get("id");
                conferenceActivity.loginId = userInfo.title;
                conferenceActivity.userEmail = userInfo.source;
                // When the host's active flag is set, the page shows a fixed offline message.
                // Otherwise a detail task fetches the topic using the user's title and author,
                // "v1", the channel id, the topic id and the view to fill.
                if (((AbstractActivity)activity).active) {
                    CacheStore db = new CacheStore(
                            conferenceActivity.getApplicationContext(), 15);
                    db.getConferenceList();
                    String defaultString = "{\"body\":\"Conference cannot be displayed because the Internet connection appears to be offline\",\"title\":\"\",\"logo\":\"\",\"issue_date\":\"\"}";
                    new ContentUtils().loadNewsPageWithBase(activity, view,
                            defaultString);
                } else {
                    conferenceActivity.shareTask = new ConferenceDetailTask(conferenceActivity,
                            ApiRequest.GET_CONFERENCE_DETAIL);
                    conferenceActivity.shareTask.execute(userInfo.title, userInfo.author, "v1",
                            topic.topic.newsChannelTopic.MIMSChannelId, topic.topic.id, view);
                }
            }
            // The marker is set whichever branch ran, so revisiting the page never triggers a
            // second request.
            topic.map.put("HAS_LOADED", "1");
        }

        return view;
    }

    @Override
    public final boolean isViewFromObject(View collection, Object view) {
        // instantiateItem returns the page view itself, so an identity comparison is enough; the
        // first parameter is the page view despite its name.
        return collection == (View) view;
    }

    @Override
    public final Parcelable saveState() {
        // No pager state is saved or restored.
        return null;
    }
}
