// Stand-in for the Omniture (SiteCatalyst) measurement library (analytics is not rebuilt here):
// track() records the set variables in memory (the last MAX_HITS), nothing goes over the network.
package com.omniture;

import android.app.Application;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppMeasurement {

	static final int MAX_HITS = 100;
	private static final List<Map<String, String>> HITS = new ArrayList<Map<String, String>>();

	public String account, trackingServer, pageName, channel, pageURL;
	public String prop1, prop2, prop3, prop4, prop5, prop6, prop7, prop8, prop9, prop10;
	public String prop12, prop13, prop14, prop15, prop16, prop17, prop18, prop19, prop20, prop21, prop22, prop23, prop24;
	public boolean debugTracking;

	public AppMeasurement(Application application) {
	}

	/** Records one page hit with every variable that is set; a hit needs a report suite and a server. */
	public void track() {
		if (account == null || trackingServer == null) {
			return;
		}
		Map<String, String> hit = new HashMap<String, String>();
		try {
			for (Field field : AppMeasurement.class.getFields()) {
				if (field.getType() == String.class && field.get(this) != null) {
					hit.put(field.getName(), (String) field.get(this));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		synchronized (HITS) {
			if (HITS.size() == MAX_HITS) {
				HITS.remove(0);
			}
			HITS.add(hit);
		}
		if (debugTracking) {
			Log.d("AppMeasurement", "track " + hit);
		}
	}

	/** The hits tracked so far in this process, oldest first. */
	public static List<Map<String, String>> getSentHits() {
		synchronized (HITS) {
			return Collections.unmodifiableList(new ArrayList<Map<String, String>>(HITS));
		}
	}
}
