/*
 * Shows one MedicalEvent passed as a Serializable "DATA" extra: its name, then one date or a
 * start–end range, then the organiser, then a text list of its remaining data fields.
 */
package com.priratec.mimsconsult;

import android.os.Bundle;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.domain.MedicalEvent;
import com.priratec.mimsconsult.utils.ActionBar;

import java.util.Iterator;
import java.util.Map;

/**
 * The page of one medical event (the "DATA" extra): its name, dates and organiser, then every other
 * non-empty field of the event. The action bar closes the page and bookmarks the event.
 */
public class EventPageActivity extends AbstractActivity {

	MedicalEvent event;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_page_layout);

		event = (MedicalEvent) getIntent().getSerializableExtra("DATA");

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(getString(R.string.str_events));
		actionBar.setHomeAction(new CloseEventPageAction(this));
		actionBar.addAction(new EventBookmarkAction(this));

		((TextView) findViewById(R.id.tvTitle)).setText(event.name);
		((TextView) findViewById(R.id.tvDate)).setText(event.startDate.equals(event.endDate) ? event.startDate : event.startDate + " - " + event.endDate);
		((TextView) findViewById(R.id.tvDescription)).setText(event.organiser);

		StringBuilder details = new StringBuilder();
		Iterator iterator = event.data.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			String key = (String) entry.getKey();
			// Skips the fields already shown above, the "id" and "parent_guid" fields, and any
			// null or empty value.
			if (key.equals("event_name") || key.equals("start_date") || key.equals("end_date") || key.equals("organisor")
					|| key.equals("id") || key.equals("parent_guid") || entry.getValue() == null || entry.getValue().toString().equals(""))
				continue;
			// Each remaining field becomes one "key: value" line with underscores turned into
			// spaces; for example, "room_name" with "Hall A" gives "room name: Hall A". Lines
			// appear in the map's iteration order.
			details.append(key.replace('_', ' ')).append(": ").append(entry.getValue()).append("\n");
		}
		((TextView) findViewById(R.id.event_details)).setText(details.toString());
	}
}
