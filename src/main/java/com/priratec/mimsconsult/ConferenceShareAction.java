/*
 * Toolbar action that shares, with a fixed message, the URL of the conference topic the detail
 * screen currently shows.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.domain.pub.ConferenceTopic;
import com.priratec.mimsconsult.utils.ContentUtils;
import com.priratec.mimsconsult.utils.IndexedAction;

final class ConferenceShareAction extends IndexedAction {
    private ConferenceDetailActivity activity;

    public ConferenceShareAction(ConferenceDetailActivity activity) {
        super(R.drawable.icon_android_share_white);
        this.activity = activity;
    }

    @Override
    public final void execute2() {
        // currentIndex must be a valid index into topics. A null topic or URL shares nothing.
        ConferenceTopic topic = (ConferenceTopic) activity.topics
                .get(activity.currentIndex);
        if (topic != null && topic.topic.url != null) {
            ContentUtils.shareText(activity,
                    "Take look the news from www.medinfo.example", topic.topic.url);
        }
    }
}
