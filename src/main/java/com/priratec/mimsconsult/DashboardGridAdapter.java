/*
 * Feeds a nine-cell dashboard grid. The constructor fills the host activity's shared normalIcons
 * array with one drawable per position, and getCount reads that array's length. getView inflates
 * or reuses a cell, sets its icon and title by position, and draws count badges on positions 2 and
 * 5. Icons and titles are matched only by index, so the if-chain in the constructor and the switch
 * in getView must keep the same position order. The constructor must run before the grid asks for
 * a count, because getCount reads the array the constructor creates.
 */
package com.priratec.mimsconsult;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

public final class DashboardGridAdapter extends BaseAdapter {
    private MIMSConsultActivity activity;
    private Context context;
    public DashboardGridAdapter(MIMSConsultActivity activity, Context context) {
        this.activity = activity;
        String[] items = {"Drugs", "Calculators", "News & CME", "Videos", "Bookmark", "Settings"};
        this.context = context;
        // The array lives on the activity, not on the adapter, so building a second adapter
        // replaces the icons the first one reads.
        activity.normalIcons = new Integer[9];
        // Each index from 0 to 8 matches exactly one branch below, so no slot stays null.
        for (int i=0;i<9;i++)  {
            if (i==7) {
                activity.normalIcons[i] = R.drawable.bookmarks_icon;
            } else if (i==1) {
                activity.normalIcons[i] = R.drawable.calculators_icon;
            } else if (i==4) {
                activity.normalIcons[i] = R.drawable.diseaseresources_icon;
            } else if (i==0) {
                activity.normalIcons[i] = R.drawable.drugs_icon;
            } else if (i==8) {
                activity.normalIcons[i] = R.drawable.medicalevents_icon;
            } else if (i==3) {
                activity.normalIcons[i] = R.drawable.multimedia_icon;
            } else if (i==2) {
                activity.normalIcons[i] = R.drawable.news_cme_icon;
            } else if (i==6) {
                activity.normalIcons[i] = R.drawable.qrscanner_icon;
            } else if (i==5) {
                activity.normalIcons[i] = R.drawable.specialreports_icon;
            }
        }
    }

    @Override
    public int getCount() {
        // Always 9 once the constructor has run.
        return activity.normalIcons.length;
    }

    @Override
    public Object getItem(int position) {
        // Items carry no data of their own; the position is the item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View gridView, ViewGroup parent) {
        View row = gridView;
        if (null == row) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.dashboard_item, null);
        }
        ImageView badgeIcon = (ImageView) row.findViewById(R.id.grid_item_icon);

        // Position 2 carries the news badge. The badge is created once and kept on the activity,
        // so later binds only update its text and visibility.
        if (position == 2) {
            if (activity.newCmeBadge == null) {
                activity.newCmeBadge = MIMSConsultActivity.createBadge(activity, parent.getContext(), badgeIcon);
            }
            // Counts above 99 show as 99+. For example, 150 gives 99+ and 42 gives 42.
            activity.newCmeBadge.setText(activity.newCmeCount > 99 ? "99+" : Integer.toString(activity.newCmeCount));
            activity.newCmeBadge.show();
            // show() is called before visibility is set, so a zero count still ends hidden.
            activity.newCmeBadge.setVisibility(activity.newCmeCount == 0 ? View.GONE : View.VISIBLE);
        } else if (position == 5) {
            if (activity.reportBadge == null) {
                activity.reportBadge = MIMSConsultActivity.createBadge(activity, parent.getContext(), badgeIcon);
            }
            // Position 5 shows the sum of two counts with the same 99+ cap. For example, 3
            // highlights and 4 conferences give 7.
            activity.reportBadge.setText((activity.industryHighlightCount + activity.conferenceCount) > 99 ? "99+" : Integer.toString((activity.industryHighlightCount + activity.conferenceCount)));
            activity.reportBadge.show();
            activity.reportBadge.setVisibility(((activity.industryHighlightCount
                    + activity.conferenceCount) == 0 ? View.GONE : View.VISIBLE));
        }
        TextView badgeText = (TextView) row.findViewById(R.id.txtTitle);
        if (!"CN".equals("VN")) {
            Typeface typeFaceMedium = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
            badgeText.setTypeface(typeFaceMedium);
        } else {
            badgeText.setTextSize(14);
        }
        switch (position) {
            case 0:
                badgeText.setText(activity.getString(R.string.str_drugs));
                break;
            case 1:
                badgeText.setText(activity.getString(R.string.str_calculators));
                break;
            case 2:
                badgeText.setText(activity.getString(R.string.str_news_cme));
                break;
            case 3:
                badgeText.setText(activity.getString(R.string.str_multimedia));
                break;
            case 4:
                badgeText.setText(activity.getString(R.string.str_disease_resources));
                break;
            case 5:
                badgeText.setText(activity.getString(R.string.str_special_reports));
                break;
            case 6:
                badgeText.setText(activity.getString(R.string.str_qr));
                break;
            case 7:
                badgeText.setText(activity.getString(R.string.str_bookmarks));
                break;
            case 8:
                badgeText.setText(activity.getString(R.string.str_events));
                break;
        }

        // The position is always within 0 to 8, the bounds of the array built in the constructor.
        badgeIcon.setImageResource(activity.normalIcons[position]);
        return row;
    }
}
