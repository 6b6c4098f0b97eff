/*
 * Builds the rows of the left sliding menu. Each position is turned into a LeftPanelItem by
 * declaration order, so the row count must not exceed the five items. Every row layout holds a
 * header, a menu item and a footer, and the menu item is shown by default. VERSION swaps the menu
 * item for the header with the app version, and LOG_OUT swaps it for the footer with a logout
 * button. The position is stored as a string tag on the row title, and RowClickListener parses it
 * back to decide what a tap does.
 */
package com.priratec.mimsconsult;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import com.priratec.analytics.AnalyticsTracker;
import com.priratec.mimsconsult.utils.AppPreferences;

import java.util.HashMap;

public final class LeftPanelAdapter extends ArrayAdapter {
    final LeftSlidingMenuActivity activity;
    private Context context;
    public LeftPanelAdapter(LeftSlidingMenuActivity activity, Context context) {
        // Resource id 0 is passed because getView inflates its own layout.
        super(context, 0);
        this.activity = activity;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        if (null == row) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            row = inflater.inflate(R.layout.left_panel_row, null);
        }

        TextView titleText = (TextView) row.findViewById(R.id.tv_title);
        // Every row's header title gets the brand name in the bold asset font, even when the
        // header stays hidden.
        Typeface typeFaceTitle = Typeface.createFromAsset(context.getAssets(), "fonts/NovareseStd-Bold.ttf");
        titleText.setTypeface(typeFaceTitle);
        titleText.setText(AnalyticsTracker.getBrandName());

        TextView rowTitle = (TextView) row.findViewById(R.id.row_title);
        TextView tvVersion = (TextView) row.findViewById(R.id.tv_version);
        LinearLayout headerLayout = (LinearLayout) row.findViewById(R.id.left_header);
        LinearLayout menuItemLayout = (LinearLayout) row.findViewById(R.id.left_menu_item);
        LinearLayout footerLayout = (LinearLayout) row.findViewById(R.id.left_footer);
        // RowClickListener reads this tag back, so it must be the position as a decimal string.
        rowTitle.setTag(Integer.toString(position));
        ImageView mimsLogo = (ImageView) row.findViewById(R.id.mims_logo);
        ImageView cimsLogo = (ImageView) row.findViewById(R.id.cims_logo);
        if ("CN".equals("IN")) {
            cimsLogo.setVisibility(View.VISIBLE);
            mimsLogo.setVisibility(View.GONE);
        } else {
            cimsLogo.setVisibility(View.GONE);
            mimsLogo.setVisibility(View.VISIBLE);
        }

        // Visibilities are reset on each bind because a recycled row may come from the version row
        // or the logout row.
        headerLayout.setVisibility(View.GONE);
        menuItemLayout.setVisibility(View.VISIBLE);
        footerLayout.setVisibility(View.GONE);
        AppPreferences appPreferences = null;
        // values()[position] throws ArrayIndexOutOfBoundsException for a position of 5 or more.
        switch (LeftPanelItem.values()[position]) {
            case VERSION:
            {
                String label = activity.getString(R.string.settings_version);
                PackageManager manager = activity.getActivity().getPackageManager();
                try {
                    PackageInfo info = manager.getPackageInfo(activity.getActivity().getPackageName(), 0);
                    // Shows the label, a space and the versionName from the package manager. If
                    // the package lookup fails, the text keeps its previous value.
                    tvVersion.setText(label + " " + info.versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    e.getMessage();
                }

                headerLayout.setVisibility(View.VISIBLE);
                menuItemLayout.setVisibility(View.GONE);
                break;
            }
            case USER_NAME:
                appPreferences = new AppPreferences(activity.getActivity().getApplicationContext());
                HashMap<String, String> savedCred = appPreferences.getSavedCredentials();
                String loggedInAs = activity.getString(R.string.settings_logged_in_as);
                // The email comes from the saved credentials map. String concatenation writes null
                // if the key is missing.
                rowTitle.setText(loggedInAs + " " + savedCred.get("email"));
                break;
            case SHARE:
                rowTitle.setText(R.string.settings_share_desc);
                break;
            case PRIVACY_POLICY:
                rowTitle.setText(activity.getString(R.string.registration_privacy));
                break;
            case LOG_OUT:
                rowTitle.setText(R.string.settings_logout);
                menuItemLayout.setVisibility(View.GONE);
                footerLayout.setVisibility(View.VISIBLE);
                break;
        }
        // New listeners are attached on each bind so that they carry this row's title view.
        rowTitle.setOnClickListener(new RowClickListener(this, rowTitle));
        ((Button) row.findViewById(R.id.btn_logout)).setOnClickListener(new LogoutClickListener(this));
        return row;
    }
}
