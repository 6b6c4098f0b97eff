/*
 * Shows the logout dialog built by ContentUtils on the activity hosting the left panel. A tap on
 * the LOG_OUT row shows the same dialog.
 */
package com.priratec.mimsconsult;

import android.view.View;

import com.priratec.mimsconsult.utils.ContentUtils;

final class LogoutClickListener implements View.OnClickListener {
    private LeftPanelAdapter adapter;
    LogoutClickListener(LeftPanelAdapter adapter) {
        this.adapter = adapter;
    }
    public void onClick(View view) {
        ContentUtils content = new ContentUtils();
        content.createLogoutDialog(adapter.activity.getActivity()).show();
    }
}
