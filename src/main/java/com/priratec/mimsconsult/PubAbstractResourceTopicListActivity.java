package com.priratec.mimsconsult;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.mimsconsult.mims.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.OnRefreshListener2;
import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.services.ContentType;
import com.priratec.mimsconsult.services.PubResourceListTask;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry2;

import java.util.ArrayList;

/**
 * A pull-to-refresh list of the publication topics of one section (news, clinical, special
 * report, multimedia, brand) attached to one entity, a disease or a brand. The entity ("id",
 * ENTITY_TYPE_KEY), the screen that opened it ("caller") and its name ("name") come from the
 * intent. The list first shows the section's cached page, which the resource centre stored
 * before opening it; with nothing cached, or when sent back with KEY_REFRESH, it loads the first
 * page. A pull down reloads the first
 * page, a pull up loads the next one where the section pages.
 */
public abstract class PubAbstractResourceTopicListActivity extends AbstractActivity implements TaskCallback {

	protected String entityId;
	protected ContentType entityType;
	protected String caller;
	protected String topicName;

	protected ProgressDialog progressDialog;
	protected String loadingMessage;

	/** How a loaded page joins the cached list: 1 replaces it, 2 goes before it, 3 after it. */
	protected int loadMode = 1;
	/** The fetch requested by loadPage; 1 loads the latest page. */
	protected int fetchMode = 1;

	protected PubResourceListTask listTask;
	protected BaseListAdapter adapter;
	protected PullToRefreshListView helper;
	protected ArrayList items = new ArrayList();

	protected abstract BaseListAdapter createAdapter(Activity activity, ArrayList<News> items);

	protected abstract AdapterView.OnItemClickListener createItemClickListener(ArrayList<News> items);

	public abstract void loadFirstPage();

	public abstract void loadNextPage();

	protected abstract void loadPage(int fetchMode);

	protected abstract void trackScreen();

	protected abstract boolean isLoadMoreEnabled();

	protected abstract void setupActionBar();

	protected abstract CacheEntry2 getCachedResults();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resource_topic_list_layout);

		connectionDetector = new com.handmark.pulltorefresh.library.internal.NetworkChecker(getApplicationContext(), this);
		userPrefs = new AppPreferences(getApplicationContext());
		loadingMessage = getString(R.string.str_loading_recent_articles);

		entityId = getIntent().getStringExtra("id");
		entityType = (ContentType) getIntent().getSerializableExtra(ENTITY_TYPE_KEY);
		caller = getIntent().getStringExtra("caller");
		topicName = getIntent().getStringExtra("name");

		helper = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// The pull-to-refresh list's first row is its loading header, so item i is row i + 1.
		ListView listView = helper.getRefreshableView();
		adapter = createAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(createItemClickListener(items));
		helper.setOnRefreshListener(new OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh() {
				if (connectionDetector.isConnected()) {
					loadFirstPage();
				} else {
					helper.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh() {
				if (isLoadMoreEnabled() && connectionDetector.isConnected() && !items.isEmpty()) {
					loadNextPage();
				} else {
					helper.onRefreshComplete();
				}
			}
		});

		setupActionBar();
		trackScreen();

		// A detail screen that could not load its topic sends the user back with KEY_REFRESH.
		CacheEntry2 cached = getCachedResults();
		if (cached != null && cached.items != null && !cached.items.isEmpty() && !getIntent().getBooleanExtra("KEY_REFRESH", false)) {
			setItems(cached.items);
			adapter.notifyDataSetChanged();
		} else if (connectionDetector.isConnected()) {
			loadPage(1);
		}
	}

	/** Shows these items in place of the list's current ones. */
	protected final void setItems(ArrayList newItems) {
		items.clear();
		items.addAll(newItems);
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
