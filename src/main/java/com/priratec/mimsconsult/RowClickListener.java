/*
 * Acts on a tap on a left-panel row title. It uses the position tag that LeftPanelAdapter stored
 * to pick a LeftPanelItem. VERSION and USER_NAME rows do nothing.
 */
package com.priratec.mimsconsult;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import com.priratec.analytics.AnalyticsTracker;
import com.priratec.mimsconsult.utils.ContentUtils;

final class RowClickListener implements View.OnClickListener {
    private LeftPanelAdapter adapter;
    private TextView rowTitle;
    RowClickListener(LeftPanelAdapter adapter, TextView rowTitle) {
        this.adapter = adapter;
        this.rowTitle = rowTitle;
    }
    public void onClick(View view) {
        // The tag is the row's position as a string; for example, 4 maps to LOG_OUT.
        int rowIndex = Integer.parseInt(rowTitle.getTag().toString());
        switch (LeftPanelItem.values()[rowIndex]) {
            case LOG_OUT:
                ContentUtils content = new ContentUtils();
                // The logout button shows this same dialog.
                content.createLogoutDialog(adapter.activity.getActivity()).show();
                break;
            case PRIVACY_POLICY:
                // The host must be a MIMSConsultActivity. The menu is toggled before the web view
                // opens.
                MIMSConsultActivity rootActivity = (MIMSConsultActivity) adapter.activity.getActivity();
                rootActivity.toggleMenu();
                Intent intent = new Intent(adapter.activity.getActivity().getApplicationContext(), WebViewActivity.class);
                intent.putExtra("title", adapter.activity.getString(R.string.registration_privacy));
                // WebViewActivity receives the translated title and the privacy policy URL as
                // extras.
                intent.putExtra("source", AnalyticsTracker.getPrivacyPolicyUrl());
                adapter.activity.startActivity(intent);
                break;
            case SHARE:
                // The package id becomes "CN.mimsconsult.priratec.com".
                ContentUtils.shareText(adapter.activity.getActivity(), "Share MedApp", String.format("https://play.google.com/store/apps/details?id=%s.mimsconsult.priratec.com", "CN"));
                break;
        }
    }
}
