/*
 * Pager adapter for industry highlight detail pages that reads each page's content from the cached
 * INDUSTRY_HIGHLIGHT news list, keyed by news id.
 */
package com.priratec.mimsconsult;

import android.app.Activity;

import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentUtils;

import java.util.ArrayList;

public final class IndustryHighlightPagerAdapter extends TopicDetailPagerAdapter {

    private PubIndustryHighlightDetailActivity activity = null;

    public IndustryHighlightPagerAdapter(PubIndustryHighlightDetailActivity highlightActivity, Activity activity, ArrayList items) {
        super(highlightActivity, activity, items);

        this.activity = highlightActivity;
    }

    @Override
    String getTopicHtml(String newsId) {
        CacheStore db = new CacheStore(activity.getApplicationContext(), 23);

        com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry2 str = db.getPubNewsList(ResourceType.INDUSTRY_HIGHLIGHT);

        String html = null;
        // An id missing from the cached entries, for example when nothing was cached, yields an
        // offline notice instead.
        if (str.entries.containsKey(newsId)) {
            html = (String) str.entries.get(newsId);
        } else {
            html = "Special Report cannot be displayed because the Internet connection appears to be offline";
            // The notice is wrapped in the same JSON fields, with empty title, logo and
            // issue_date, so the loader handles either result alike; the message has no quotes, so
            // plain concatenation keeps the JSON valid.
            html = "{\"body\":\"" + html + "\",\"title\":\"\",\"logo\":\"\",\"issue_date\":\"\"}";
        }

        ContentUtils utils = new ContentUtils();

        return html;
    }

}
