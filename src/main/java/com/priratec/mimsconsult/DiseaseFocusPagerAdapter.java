/*
 * Supplies a ViewPager with one web-view page per disease focus. loadPages must run before the
 * pager asks for its count, because getCount reports the prebuilt views rather than the items. A
 * page is requested only the first time it is instantiated. A HAS_LOADED marker in the item's raw
 * map then blocks later loads, and the pager re-adds the same view object with whatever content it
 * already holds.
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

import com.priratec.mimsconsult.domain.DiseaseFocus;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.DiseaseResourceFetchTask;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentUtils;

import java.util.ArrayList;

final class DiseaseFocusPagerAdapter extends PagerAdapter {
    private DiseaseFocusDetailActivity diseaseFocusActivity;
    private Activity hostActivity;
    private ArrayList pageViews;
    private LayoutInflater inflater;
    private ArrayList topics;
    private String topicId;

    public DiseaseFocusPagerAdapter(
            DiseaseFocusDetailActivity diseaseFocusActivity, Activity hostActivity, ArrayList topics) {
        super();
        this.diseaseFocusActivity = diseaseFocusActivity;
        this.hostActivity = hostActivity;
        this.topics = topics;
        inflater = (LayoutInflater) this.hostActivity
                .getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pageViews = new ArrayList();
    }

    /**
     * Each call appends one inflated view per item; a null or empty list adds none.
     */
    public final void loadPages(int backIndex) {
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
        // -2 is PagerAdapter.POSITION_NONE, so every notifyDataSetChanged drops and re-adds all
        // pages.
        return -2;
    }

    @Override
    public final Object instantiateItem(View collection, int position) {
        View view = (View) pageViews.get(position);
        ((ViewPager) collection).addView(view, 0);

        DiseaseFocus diseaseFocus = (DiseaseFocus) topics.get(position);
        if (diseaseFocus.rawMap.get("HAS_LOADED") == null) {
            view.findViewById(R.id.webpage);
            ProgressBar progress = (ProgressBar) view.findViewById(R.id.progressBar);
            progress.setVisibility(View.VISIBLE);

            // userPrefs must be set on the detail activity before any page is instantiated.
            ArticleInfo userInfo = diseaseFocusActivity.userPrefs.getUserInfo();
            if (userInfo != null) {
                diseaseFocus.rawMap.get("title");
                diseaseFocus.rawMap.get("url");
                // topicId holds only the id of the most recently instantiated item; each call
                // overwrites it.
                topicId = (String) diseaseFocus.rawMap.get("id");

                // When the host's active flag is set, a fixed offline message is shown. Otherwise
                // a fetch task starts with the user's title, author and url, the item id and the
                // page view to fill.
                if (((AbstractActivity)hostActivity).active) {
                    CacheStore db = new CacheStore(
                            diseaseFocusActivity.getApplicationContext(), 16);
                    db.getDiseaseFocusList();

                    String defaultString = "{\"body\":\"Disease Focus cannot be displayed because the Internet connection appears to be offline\",\"title\":\"\",\"logo\":\"\",\"issue_date\":\"\"}";
                    new ContentUtils().loadNewsPageWithBase(hostActivity, view,
                            defaultString);
                } else {
                    // The task is stored on the activity, replacing any earlier one.
                    diseaseFocusActivity.resourceTask = new DiseaseResourceFetchTask(
                            diseaseFocusActivity,
                            ApiRequest.GET_DISEASE_FOCUS_DETAIL);
                    diseaseFocusActivity.resourceTask.execute(userInfo.title, userInfo.author,
                            userInfo.url, topicId, view);
                }
            }
            // The page is marked even without user info, so it is never requested again.
            diseaseFocus.rawMap.put("HAS_LOADED", "1");
        }

        return view;
    }

    @Override
    public final boolean isViewFromObject(View collection, Object view) {
        // Identity is enough because instantiateItem returns the page view itself.
        return collection == (View) view;
    }

    @Override
    public final Parcelable saveState() {
        // No pager state is saved or restored.
        return null;
    }
}
