/*
 * Toolbar action that shows or hides the volume_layout panel of a topic detail activity on each
 * tap.
 */
package com.priratec.mimsconsult;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

public final class FontSizeToggleAction extends IndexedAction {

    private PubAbstractTopicDetailActivity activity = null;

    public FontSizeToggleAction(PubAbstractTopicDetailActivity activity) {
        super(R.drawable.ic_action_font_size_white);

        this.activity = activity;
    }

    @Override
    public void execute2() {
        LinearLayout llLayout = (LinearLayout) (this.activity.findViewById(R.id.volume_layout));
        // Any state other than VISIBLE, including INVISIBLE, counts as hidden and is switched to
        // VISIBLE.
        if (llLayout.getVisibility() == View.VISIBLE) {
            llLayout.setVisibility(View.GONE);
        } else {
            // Bringing the panel to the front of content_layout's drawing order makes it draw
            // above its siblings there.
            llLayout.setVisibility(View.VISIBLE);
            ((RelativeLayout) activity.findViewById(R.id.content_layout)).bringChildToFront(llLayout);
        }
    }
}
