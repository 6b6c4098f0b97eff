/*
 * Back-arrow action for a topic list that finishes the activity and then calls its saveState.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

final class TopicListBackAction extends IndexedAction {

    private PubAbstractTopicListActivity activity = null;

    public TopicListBackAction(PubAbstractTopicListActivity activity) {
        super(R.drawable.icon_back);
        this.activity = activity;
    }

    @Override
    public void execute2() {
        // finish only schedules the close, so saveState still runs on the live activity.
        activity.finish();
        activity.saveState();
    }
}
