package com.priratec.mimsconsult;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.mimsconsult.mims.com.R;

import com.google.android.gms.ads.AdListener;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.OnRefreshListener2;
import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry2;

import java.util.ArrayList;

/**
 * A paged pull-to-refresh list of publication topics (News &amp; CME, industry highlights). It
 * shows the cached list when there is one, else loads the first page; a pull down reloads the
 * first page and a pull up asks for the page after the last item. Subclasses make the requests and
 * merge the replies through appendNews, which follows loadMode.
 */
public abstract class PubAbstractTopicListActivity extends AbstractActivity implements TaskCallback, OnRefreshListener2 {

	protected ProgressDialog progressDialog;
	protected String loadingMessage = "";
	/** How the next reply joins the list: 1 replaces it, 2 goes before it, 3 goes after it. */
	protected int loadMode = 1;
	/** The load that loadPage was asked for (1 = the first page). */
	protected int pageType;
	protected BaseListAdapter newsAdapter;
	protected ListHelper listView;

	private ArrayList<News> items = new ArrayList<News>();
	private PullToRefreshListFragment listFragment;
	private PullToRefreshListView pullToRefreshListView;

	protected abstract BaseListAdapter createAdapter(Activity activity, ArrayList<News> items);

	protected abstract AdapterView.OnItemClickListener createItemClickListener(ArrayList<News> items);

	/** Whether a pull up fetches the next page. */
	protected abstract boolean isLoadMoreEnabled();

	public abstract void loadFirstPage();

	public abstract void loadNextPage();

	protected abstract void loadPage(int pageType);

	protected abstract void configureActionBar();

	protected abstract void trackScreen();

	/** The cached list, or null. */
	protected abstract CacheEntry2 createCacheManager();

	/** The list views, for the subclasses: the ad margin, the list shown after a load, the refresh end. */
	protected final class ListHelper {

		public View getAdView() {
			return pullToRefreshListView.getRefreshableView();
		}

		public void updateEmptyState() {
			listFragment.setListShown(true);
			pullToRefreshListView.onRefreshComplete();
		}

		public void onRefreshComplete() {
			pullToRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_layout);
		loadingMessage = getString(R.string.str_loading_recent_articles);
		connectionDetector = new com.handmark.pulltorefresh.library.internal.NetworkChecker(getApplicationContext(), this);
		userPrefs = new AppPreferences(getApplicationContext());

		((ActionBar) findViewById(R.id.actionbar)).setHomeAction(new TopicListBackAction(this));

		listFragment = (PullToRefreshListFragment) getSupportFragmentManager().findFragmentById(R.id.frag_ptr_list);
		pullToRefreshListView = listFragment.getPullToRefreshListView();
		pullToRefreshListView.setOnRefreshListener(this);
		listView = new ListHelper();

		newsAdapter = createAdapter(this, items);
		ListView list = pullToRefreshListView.getRefreshableView();
		list.setAdapter(newsAdapter);
		list.setOnItemClickListener(createItemClickListener(items));

		configureActionBar();
		trackScreen();
		showBannerAdWithKey(listView.getAdView(), getAdListener(), "");

		CacheEntry2 cached = createCacheManager();
		boolean refresh = getIntent().getBooleanExtra("KEY_REFRESH", false);
		if (connectionDetector.isConnected()) {
			// The cached list is shown unless there is none or the caller asked for a refresh.
			if (cached == null || refresh) {
				loadPage(1);
			} else {
				showCached(cached);
			}
		} else if (cached == null) {
			dialogHelper.showAlertDialog(this, getString(R.string.str_network_error),
					getString(R.string.str_network_error_long_desc), false);
		} else {
			showCached(cached);
		}
	}

	private void showCached(CacheEntry2 cached) {
		loadMode = 1;
		appendNews(cached.items);
		newsAdapter.notifyDataSetChanged();
		listView.updateEmptyState();
	}

	/** Joins a page of topics to the list as loadMode says. */
	protected final void appendNews(ArrayList<News> page) {
		if (loadMode == 1) {
			items.clear();
			items.addAll(page);
		} else if (loadMode == 2) {
			items.addAll(0, page);
		} else {
			items.addAll(page);
		}
	}

	protected final AdListener getAdListener() {
		return new AdListener() {
			@Override
			public void onAdLoaded() {
				((RelativeLayout) findViewById(R.id.ads_layout)).setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// With no ad the list takes back the room kept for it.
				ListView list = pullToRefreshListView.getRefreshableView();
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) list.getLayoutParams();
				params.setMargins(0, 0, 0, 0);
				list.setLayoutParams(params);
			}
		};
	}

	/** Pull down: the first page again, replacing the list. */
	@Override
	public void onPullDownToRefresh() {
		if (!connectionDetector.isConnected()) {
			listView.onRefreshComplete();
			dialogHelper.showAlertDialog(this, getString(R.string.str_network_error),
					getString(R.string.str_network_error_long_desc), false);
			return;
		}
		loadFirstPage();
	}

	/** Pull up: the page after the last item, when the list pages. */
	@Override
	public void onPullUpToRefresh() {
		if (!isLoadMoreEnabled() || items.isEmpty() || !connectionDetector.isConnected()) {
			listView.onRefreshComplete();
			return;
		}
		loadNextPage();
	}
}
