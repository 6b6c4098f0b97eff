/*
 * WebView subclass for topic detail pages that toggles between content_layout and the
 * fullscreen_html5Layout container. enterFullscreen places the given view in the container and
 * hides the content; exitFullscreen reverses only the visibility. Views are found through the
 * stored context, which must be a PubAbstractTopicDetailActivity for the casts to succeed.
 */
package com.priratec.mimsconsult;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.services.AbstractHTML5WebView;
import com.priratec.mimsconsult.utils.ActionBar;

final class TopicHtml5WebView2 extends AbstractHTML5WebView {
    private Context context = null;

    public TopicHtml5WebView2(PubAbstractTopicDetailActivity activity, Context cxt) {
        super(cxt);
        // The view starts outside fullscreen mode.
        this.setFullscreenMode(false);
        context = cxt;
    }

    @Override
    protected void hideActionBar(ActionBar actionBar) {
        actionBar.setVisibility(View.GONE);
    }

    @Override
    protected void enterFullscreen(View view) {
        LinearLayout fullscreenLayout = null;
        fullscreenLayout = (LinearLayout) ((PubAbstractTopicDetailActivity) this.context).findViewById(R.id.fullscreen_html5Layout);
        // Clearing first keeps only the newest fullscreen view in the container.
        fullscreenLayout.removeAllViews();
        fullscreenLayout.addView(view);
        fullscreenLayout.setVisibility(View.VISIBLE);

        RelativeLayout contentLayout = (RelativeLayout) ((PubAbstractTopicDetailActivity) this.context).findViewById(R.id.content_layout);
        contentLayout.setVisibility(View.GONE);
    }

    @Override
    protected void exitFullscreen() {
        LinearLayout fullscreenLayout = (LinearLayout) ((PubAbstractTopicDetailActivity) this.context).findViewById(R.id.fullscreen_html5Layout);
        // The fullscreen view stays in the hidden container until the next enterFullscreen clears
        // it.
        fullscreenLayout.setVisibility(View.GONE);
        RelativeLayout contentLayout = (RelativeLayout) ((PubAbstractTopicDetailActivity) this.context).findViewById(R.id.content_layout);
        contentLayout.setVisibility(View.VISIBLE);
    }
}
