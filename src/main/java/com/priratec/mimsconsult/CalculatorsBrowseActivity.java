package com.priratec.mimsconsult;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.CacheStore;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The A-Z list of the bundled calculators (assets/calculators/calculators.json), the first tab of
 * CalculatorsMainLayout. With a "CATEGORY" extra it is a screen of its own listing that category.
 * The overlay search bar's "com.mimsconsult.search" broadcast filters the list by name. A tap records
 * the calculator in the history and opens it.
 */
public class CalculatorsBrowseActivity extends AbstractActivity {

	static final String CALCULATOR_LIST = "calculators/calculators.json";

	ListView listView;
	ArrayList calculators;
	final ArrayList shown = new ArrayList();
	CalculatorListAdapter adapter;

	private final BroadcastReceiver searchReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			filter(intent.getStringExtra("searchItem"));
		}
	};

	/**
	 * The calculators of the bundled list, sorted by name.
	 */
	static ArrayList loadCalculators(Context context) {
		ArrayList list = new ArrayList();
		try {
			InputStream in = context.getAssets().open(CALCULATOR_LIST);
			list = new ObjectMapper().readValue(in, ArrayList.class);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Collections.sort(list, new Comparator() {
			public int compare(Object left, Object right) {
				return ((String) ((HashMap) left).get("name")).compareToIgnoreCase((String) ((HashMap) right).get("name"));
			}
		});
		return list;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calculator_browse_layout);

		String category = getIntent().getStringExtra("CATEGORY");
		calculators = loadCalculators(this);
		if (category != null) {
			ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
			actionBar.setVisibility(View.VISIBLE);
			actionBar.setHomeAction(new CalculatorsBrowseBackAction(this));
			actionBar.setTitle(category);
			ArrayList inCategory = new ArrayList();
			for (Object calculator : calculators)
				if (category.equals(((HashMap) calculator).get("category")))
					inCategory.add(calculator);
			calculators = inCategory;
		}
		shown.addAll(calculators);

		listView = (ListView) findViewById(R.id.calc_list);
		adapter = new CalculatorListAdapter(this, shown);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap calculator = (HashMap) shown.get(position);
				new CacheStore(getApplicationContext(), 4).saveCalc(calculator);
				Intent intent = new Intent(getApplicationContext(), CalculatorActivity.class);
				intent.putExtra("DATA", calculator);
				startActivity(intent);
			}
		});
	}

	/**
	 * Shows the calculators whose name holds the text, ignoring case; an empty text shows all.
	 */
	void filter(String text) {
		String query = text == null ? "" : text.trim().toLowerCase();
		shown.clear();
		for (Object calculator : calculators)
			if (((String) ((HashMap) calculator).get("name")).toLowerCase().contains(query))
				shown.add(calculator);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(searchReceiver, new IntentFilter("com.mimsconsult.search"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(searchReceiver);
	}
}
