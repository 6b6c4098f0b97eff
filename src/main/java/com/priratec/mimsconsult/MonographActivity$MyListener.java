package com.priratec.mimsconsult;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.CacheStore;

/**
 * Updates the title only while the action bar title is still empty.
 */
public class MonographActivity$MyListener extends BroadcastReceiver {

		private MonographActivity activity = null;

		protected MonographActivity$MyListener(MonographActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.mimsconsult.monographActivity.update_title")) {
				
					

					ActionBar bar = (ActionBar) this.activity
							.findViewById(R.id.actionbar);
					String display_name = intent
							.getStringExtra("display_name");
					String is_brand_portal = intent
							.getStringExtra("is_brand_portal");
					if (display_name != null && bar.getTitle().equals("")) {
						bar.setTitle(display_name);
					}
					CacheStore store = new CacheStore(
							this.activity.getApplicationContext(), 36);
					// The coach mark shows once. The flag is saved before the activity starts, so
					// a second broadcast does not show it again.
					boolean shown = store.getCoachmarkOverlay();
					// Senders must include "is_brand_portal", because a missing value makes this
					// equals call throw.
					if (is_brand_portal.equals("true") && !shown) {
						store.saveCoachmarkOverlay(true);

						Intent coachmarkIntent = new Intent(
								this.activity.getApplicationContext(),
								CoachMarkActivity.class);
						this.activity.startActivity(coachmarkIntent);
					}

			}
		}
	}
