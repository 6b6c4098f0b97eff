/*
 * Back action for a topic detail screen: it releases and stops every TopicHtml5WebView2 in the
 * activity's webViews, then finishes the activity and saves its state.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

public final class CloseTopicDetailAction extends IndexedAction {

    private PubAbstractTopicDetailActivity activity = null;

    public CloseTopicDetailAction(PubAbstractTopicDetailActivity activity) {
        super(R.drawable.icon_back);
        this.activity = activity;
    }

    @Override
    public void execute2() {
        for (int i = 0; i < this.activity.webViews.size(); i++) {
            ((TopicHtml5WebView2) this.activity.webViews.get(i)).releaseResources();
            ((TopicHtml5WebView2) this.activity.webViews.get(i)).stopLoading();
        }

        // finish only requests the close, so saveState below still runs on the live activity.
        activity.finish();
        activity.saveState();
    }
}
