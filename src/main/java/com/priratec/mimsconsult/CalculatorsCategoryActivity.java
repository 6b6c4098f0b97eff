/*
 * Lists each category of the bundled calculators with the number of calculators in it, sorted by
 * name ignoring case. Tapping a row opens CalculatorsBrowseActivity with that category as its
 * "CATEGORY" extra.
 */
package com.priratec.mimsconsult;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.mimsconsult.mims.com.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * The second tab of CalculatorsMainLayout: the categories of the bundled calculators with their
 * counts. A tap opens the calculators of that category.
 */
public class CalculatorsCategoryActivity extends AbstractActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calculator_browse_layout);

		// Because the keys are case-insensitive, categories that differ only in case are merged
		// under the first spelling seen, and keySet() comes back in alphabetical order. For
		// example, "Cardiology", "cardiology" and "Renal" give the rows Cardiology 2 and Renal 1.
		TreeMap<String, Integer> counts = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
		for (Object calculator : CalculatorsBrowseActivity.loadCalculators(this)) {
			String category = (String) ((HashMap) calculator).get("category");
			// Calculators with no category appear in no row.
			if (category != null)
				counts.put(category, counts.containsKey(category) ? counts.get(category) + 1 : 1);
		}
		final ArrayList<HashMap<String, String>> categories = new ArrayList<HashMap<String, String>>();
		for (String category : counts.keySet()) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("name", category);
			row.put("count", counts.get(category).toString());
			categories.add(row);
		}

		ListView listView = (ListView) findViewById(R.id.calc_list);
		// Each row's "name" and "count" values fill the row's two text views.
		listView.setAdapter(new SimpleAdapter(this, categories, R.layout.category_list_item, new String[] { "name", "count" },
				new int[] { R.id.category_name, R.id.display_count }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getApplicationContext(), CalculatorsBrowseActivity.class);
				// The browse screen keeps the calculators whose "category" equals this name.
				intent.putExtra("CATEGORY", categories.get(position).get("name"));
				startActivity(intent);
			}
		});
	}
}
