/*
 * Pager adapter for conference detail pages whose getTopicHtml ignores the id and always returns
 * one fixed JSON object, with an offline notice as body and empty title, logo and issue_date.
 */
package com.priratec.mimsconsult;

import android.app.Activity;

import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentUtils;

import java.util.ArrayList;

public final class ConferenceDetailPagerAdapter extends TopicDetailPagerAdapter {

    private PubConferenceDetailActivity activity = null;

    public ConferenceDetailPagerAdapter(PubConferenceDetailActivity conferenceActivity, Activity activity, ArrayList items) {
        super(conferenceActivity, activity, items);

        this.activity = conferenceActivity;
    }

    @Override
    String getTopicHtml(String xxxId) {
        CacheStore db = new CacheStore(activity.getApplicationContext(), 16);

        db.getDiseaseFocusList();

        String html = null;
        // These fields match the offline object IndustryHighlightPagerAdapter builds, so the page
        // loader receives the same shape in both adapters.
        html = "{\"body\":\"conference detail cannot be displayed because the Internet connection appears to be offline\",\"title\":\"\",\"logo\":\"\",\"issue_date\":\"\"}";


        ContentUtils utils = new ContentUtils();
        return html;
    }
}
