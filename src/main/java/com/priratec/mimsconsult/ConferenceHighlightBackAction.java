/*
 * Back-arrow action that only finishes the PubDRCConferenceHighlightActivity it was built with,
 * saving no state.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

final class ConferenceHighlightBackAction extends IndexedAction {

    private PubDRCConferenceHighlightActivity activity = null;

    public ConferenceHighlightBackAction(PubDRCConferenceHighlightActivity activity) {
        super(R.drawable.icon_back);
        this.activity = activity;
    }

    @Override
    public void execute2() {
        this.activity.finish();
    }
}
