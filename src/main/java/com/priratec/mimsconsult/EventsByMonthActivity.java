/*
 * Lets the user pick a month and a year on two wheels. The wheels start at the month given by the
 * "month" and "year" extras, or at the current month when either extra is missing. Done turns the
 * wheel positions back into a two-digit month and a year string, and reloadList opens
 * EventListActivity for them and closes this screen. listTitle and listItems hold the starting
 * month as a title and as {month, year}.
 */
package com.priratec.mimsconsult;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.mimsconsult.mims.com.R;

import com.priratec.analytics.AnalyticsTracker;
import com.priratec.mimsconsult.utils.ActionBar;

import kankan.wheel.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Month and year wheels for the event calendar ("month" "MM" and "year" extras give the month the
 * list showed). Done opens that month's events; the back action reopens the list it came from.
 */
public class EventsByMonthActivity extends AbstractActivity {

	/**
	 * The year wheel covers five years on either side of the current year Y, so 11 entries from
	 * Y-5 to Y+5.
	 */
	private static final int YEARS_AROUND = 5;

	String listTitle;
	ArrayList listItems;

	private WheelView monthWheel;
	private WheelView yearWheel;
	private int firstYear;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.events_by_month_layout);

		Calendar now = Calendar.getInstance();
		String month = getIntent().getStringExtra("month");
		String year = getIntent().getStringExtra("year");
		if (month == null || year == null) {
			// Both values are defaulted together, so a lone month or year extra is ignored.
			month = String.format("%02d", now.get(Calendar.MONTH) + 1);
			year = Integer.toString(now.get(Calendar.YEAR));
		}
		// The month extra runs from "01" to "12", so subtracting one gives the zero-based index
		// used by getChineseMonth and the wheel; for example, "03" gives 2.
		int monthIndex = Integer.parseInt(month) - 1;
		listTitle = AnalyticsTracker.getChineseMonth(monthIndex) + " " + year;
		listItems = new ArrayList();
		listItems.add(month);
		listItems.add(year);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(getString(R.string.str_events));
		actionBar.setHomeAction(new EventsByMonthBackAction(this));

		String[] months = new String[12];
		for (int i = 0; i < 12; i++)
			months[i] = AnalyticsTracker.getChineseMonth(i);
		monthWheel = (WheelView) findViewById(R.id.month_wheel);
		monthWheel.setViewAdapter(new MonthWheelAdapter(this, this, months, monthIndex));
		monthWheel.setCurrentItem(monthIndex);

		firstYear = now.get(Calendar.YEAR) - YEARS_AROUND;
		// The year's position on the wheel; the current year sits at index 5.
		int yearIndex = Integer.parseInt(year) - firstYear;
		yearWheel = (WheelView) findViewById(R.id.year_wheel);
		yearWheel.setViewAdapter(new YearWheelAdapter(this, this, firstYear, firstYear + 2 * YEARS_AROUND, yearIndex));
		yearWheel.setCurrentItem(yearIndex);

		findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList items = new ArrayList();
				// Converts the wheel positions back to values: month index 2 becomes "03", and
				// year index i becomes firstYear + i.
				items.add(String.format("%02d", monthWheel.getCurrentItem() + 1));
				items.add(Integer.toString(firstYear + yearWheel.getCurrentItem()));
				reloadList(AnalyticsTracker.getChineseMonth(monthWheel.getCurrentItem()) + " " + items.get(1), items);
			}
		});
	}

	/**
	 * Opens the event list of the month and year in items ({month "MM", year}) in place of this
	 * screen.
	 */
	void reloadList(String title, ArrayList items) {
		Intent intent = new Intent(getApplicationContext(), EventListActivity.class);
		// Tells EventListActivity it was opened from this picker; EventsMainLayout sends
		// MIMSConsultActivity's name instead.
		intent.putExtra("tag", EventsByMonthActivity.class.getName());
		intent.putExtra("month", (String) items.get(0));
		intent.putExtra("year", (String) items.get(1));
		startActivity(intent);
		// Finishing this screen removes the picker from the back stack, so pressing back on the
		// list does not return to it.
		finish();
	}
}
