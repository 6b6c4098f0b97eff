package com.priratec.mimsconsult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.ActionBar;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issues 7 and 8: disease resources, the disease portal and its sections, guidelines, resource lists. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Before
	public void logIn() {
		TestSupport.login();
	}

	/** Taps the action bar button that shows the given icon. */
	private static void tapAction(Activity activity, int icon) {
		ActionBar bar = (ActionBar) activity.findViewById(R.id.actionbar);
		ArrayList<View> found = new ArrayList<View>();
		bar.findViewsWithText(found, activity.getResources().getResourceEntryName(icon), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		assertEquals(1, found.size());
		found.get(0).performClick();
	}

	private static int rows(Activity activity, int list) {
		ListView view = (ListView) activity.findViewById(list);
		return view.getAdapter() == null ? -1 : view.getAdapter().getCount();
	}

	/** The disease resources tile: its tabs, filled from the stub. */
	private static GuidelinesMainLayout openDiseaseResources() {
		MIMSConsultActivity main = TestSupport.start(MIMSConsultActivity.class, null);
		((GridView) main.findViewById(R.id.dashboard_grid)).performItemClick(null, 4, 4);
		GuidelinesMainLayout hub = (GuidelinesMainLayout) TestSupport.follow(main);
		TestSupport.waitFor(() -> hub.tabHost.getTabWidget().getTabCount() == 2);
		return hub;
	}

	private static Activity tab(GuidelinesMainLayout hub, int index) {
		hub.tabHost.setCurrentTab(index);
		android.content.Context context = hub.tabHost.getCurrentView().getContext();
		while (!(context instanceof Activity))
			context = ((android.content.ContextWrapper) context).getBaseContext();
		return (Activity) context;
	}

	@Test
	public void diseaseResourcesTileShowsSpecialtiesAndGuidelines() {
		GuidelinesMainLayout hub = openDiseaseResources();
		Activity specialties = tab(hub, 0);
		TestSupport.waitFor(() -> rows(specialties, R.id.specialty_list) == 2);
		Activity guidelines = tab(hub, 1);
		TestSupport.waitFor(() -> rows(guidelines, R.id.guideline_list) == 2);
	}
}
