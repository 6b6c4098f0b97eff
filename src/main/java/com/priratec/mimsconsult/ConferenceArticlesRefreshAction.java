package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

final class ConferenceArticlesRefreshAction extends IndexedAction {

    private ConferenceArticlesActivity activity;

    public ConferenceArticlesRefreshAction(ConferenceArticlesActivity activity) {
            super(R.drawable.icon_refresh);
            this.activity = activity;
    }

    @Override
    public void execute2() {
            // Offline, only an error dialog is shown. Online, the message, the flag and
            // the page reset to 1 are all set before loadArticles runs.
            if (activity.connectionChecker.isConnected()) {
                    activity.loadingMessage = activity.getString(R.string.str_loading_recent_articles);
                    activity.refreshPending = true;
                    ConferenceArticlesActivity.currentPage = 1;
                    activity.loadArticles();
            } else {
                    activity.dialogHelper2.showAlertDialog(activity, activity.getString(R.string.str_network_error), activity.getString(R.string.str_network_error_long_desc), false);
            }
    }

}
