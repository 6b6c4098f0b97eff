/*
 * Share action for the topic currently shown: it builds a link URL from the item and runs a
 * SharedLinkTask whose result goes to ShareResponseHandler.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.SharedLinkTask;
import com.priratec.mimsconsult.utils.IndexedAction;

public final class ShareAction2 extends IndexedAction {

    private PubAbstractTopicDetailActivity activity = null;

    public ShareAction2(PubAbstractTopicDetailActivity activity) {
        super(R.drawable.icon_android_share_white);

        this.activity = activity;
    }

    @Override
    public void execute2() {

        News item = (News) this.activity.newsList.get(PubAbstractTopicDetailActivity.currentIndex);
        // Items with an empty safeUrl are skipped without any message; a null safeUrl makes this
        // equals call throw.
        if (!item.safeUrl.equals("")) {
            SharedLinkTask task = new SharedLinkTask(new ShareResponseHandler(this.activity), ApiRequest.GET_N_CLICK);
            // For safeUrl abc the first argument is baseUrl followed by /CHINA/topic/abc; the
            // expiry date is passed as the second argument.
            task.execute(new String[]{String.format("%s/%s/topic/%s", ApiConfig.baseUrl, "CHINA", item.safeUrl), item.expiryDate});
        }
    }
}
