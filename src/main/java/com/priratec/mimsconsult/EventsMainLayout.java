/*
 * Offers two ways into the events: the current month's event list, or the month picker preset to
 * that month. Both receive the month as a two-digit string and the year as text.
 */
package com.priratec.mimsconsult;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.ActionBar;

import java.util.Calendar;

/**
 * The events start screen: this month's events, or the month picker.
 */
public class EventsMainLayout extends AbstractActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.events_main_layout);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(getString(R.string.str_events));
		actionBar.setHomeAction(new CloseEventsMainAction(this));

		// The month and year are fixed when the screen is created, so a screen left open past the
		// end of a month still uses the month it was opened in.
		final Calendar now = Calendar.getInstance();
		final String month = String.format("%02d", now.get(Calendar.MONTH) + 1);
		final String year = Integer.toString(now.get(Calendar.YEAR));

		findViewById(R.id.btn_this_month).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), EventListActivity.class);
				// Marks the list as opened from the main screen's path, as opposed to the picker,
				// which sends EventsByMonthActivity's name.
				intent.putExtra("tag", MIMSConsultActivity.class.getName());
				intent.putExtra("month", month);
				intent.putExtra("year", year);
				startActivity(intent);
			}
		});
		findViewById(R.id.btn_event_by_month).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), EventsByMonthActivity.class);
				intent.putExtra("month", month);
				intent.putExtra("year", year);
				startActivity(intent);
			}
		});
	}
}
