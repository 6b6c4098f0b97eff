/*
 * Hosts two tabs, one running CalculatorsBrowseActivity and one running
 * CalculatorsCategoryActivity, as embedded activities driven by a LocalActivityManager, under an
 * action bar that can be swapped for an overlay search bar. An overlay flag kept in a CacheStore
 * decides on start whether the search bar or the action bar shows, and the search bar's back
 * button clears that flag. Typing, the search key, Enter and the search button each send a
 * broadcast with action com.mimsconsult.search carrying the text under "searchItem", so listeners
 * can filter without holding a reference to this activity. The lifecycle overrides pass pause,
 * resume, stop and destroy on to the LocalActivityManager so the embedded tab activities follow
 * the host.
 */
package com.priratec.mimsconsult;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.mimsconsult.mims.com.R;

import com.google.android.gms.ads.AdListener;
import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.OverlaySearchBar;

public class CalculatorsMainLayout extends AbstractActivity {
private LocalActivityManager localActivityManager;
TabHost tabHost = null;
private ActionBar actionBar;
OverlaySearchBar searchBar;


@Override
public void onCreate(Bundle savedInstanceState) 
{
	super.onCreate(savedInstanceState);
	
	
	setContentView(R.layout.calculator_main_layout);
	
    // The manager must exist and receive dispatchCreate before tabHost.setup below, because tabs
    // whose content is an Intent are started through it.
    this.localActivityManager = new LocalActivityManager(this, false);
    this.localActivityManager.dispatchCreate(savedInstanceState);

    this.actionBar = (ActionBar) findViewById(R.id.actionbar);
	this.actionBar.setTitle(R.string.calculators_title);
	this.actionBar.setHomeAction(new CalculatorsMainLayoutBackAction(this));
	this.actionBar.addAction(new ShowSearchBarAction(this));
	this.tabHost = (TabHost) findViewById(android.R.id.tabhost);
	// Without a manager passed to setup, adding a tab whose content is an Intent would fail.
	this.tabHost.setup(this.localActivityManager);
	
	
	
	// Create the intent to start the Browse Calculators
    Intent browseCalcIntent = new Intent().setClass(this, CalculatorsBrowseActivity.class);
    new TextView(this);
    
    // This is the first tab, so addCalculatorTab hides its left divider.
    this.addCalculatorTab(getString(R.string.calculators_calculators), browseCalcIntent);
    
    // Create the intent to start the calculator categories
    Intent catIntent = new Intent().setClass(this, CalculatorsCategoryActivity.class);
    new TextView(this);
    
    this.addCalculatorTab(getString(R.string.calculators_categories), catIntent);
	
    this.showBannerAd(tabHost, this.createAdListener());
    
    localeHelper.trackProperty(getApplication(), "Calculator",
			"Calculator List", null,
			PropKey.NONE, 2);
    searchBar = (OverlaySearchBar)findViewById(R.id.overlaySearchBar);
    final ActionBar bar = (ActionBar)findViewById(R.id.actionbar);
    // Restores the action bar, stores a false overlay flag so the next onCreate also starts with
    // the action bar, and broadcasts an empty "searchItem" so receivers can drop their filter.
    searchBar.backButton.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			bar.setVisibility(View.VISIBLE);
			searchBar.setVisibility(View.INVISIBLE);
			

			CacheStore cs = new CacheStore(getApplicationContext(), 27);
			cs.saveFlagOverlay(false);
			Intent myIntent = new Intent(); 		
			myIntent.putExtra("searchItem", "");
			myIntent.setAction("com.mimsconsult.search");
			sendBroadcast(myIntent);
		}

	}); 
	searchBar.searchButton.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {

		
			Intent i = new Intent();
			i.putExtra("searchItem", searchBar.searchInput.getText().toString());
			i.setAction("com.mimsconsult.search");
			sendBroadcast(i);
		}

	});
	// Built with the same 27 argument as in the back-button handler, so this reads the flag that
	// handler writes.
	CacheStore cs = new CacheStore(getApplicationContext(), 27);
	if(!cs.getFlagOverlay())	{
		//show action bar
		bar.setVisibility(View.VISIBLE);
		searchBar.setVisibility(View.INVISIBLE);
	} else {
		//show search bar
		bar.setVisibility(View.INVISIBLE);
		searchBar.setVisibility(View.VISIBLE);
		
		searchBar.searchInput.setFocusableInTouchMode(true);
		searchBar.searchInput.requestFocus();
	}
	
	// The cross serves as a clear button; its intrinsic width sets the tap zone checked in
	// onTouch.
	final Drawable x = getResources().getDrawable(R.drawable.cross);
	x.setBounds(0, 0, 0, 0);
	
	final Drawable z = getResources().getDrawable(R.drawable.magnifying_glass);
	x.setBounds(0, 0, 0, 0);
	
	// Only the magnifier shows at first; afterTextChanged adds the cross once the input holds
	// text.
	searchBar.searchInput.setCompoundDrawablesWithIntrinsicBounds(z, null, null, null);
	

	
	searchBar.searchInput.setOnEditorActionListener(new OnEditorActionListener() {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the IME search action is handled: the keyboard is hidden and the trimmed text
			// is broadcast. Returning false leaves other actions to default handling.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				
				InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchBar.searchInput.getWindowToken(), 0);
					
					Intent i = new Intent();
					i.putExtra("searchItem",searchBar.searchInput.getText().toString().trim());
					i.setAction("com.mimsconsult.search");
					sendBroadcast(i);
				return true;
			}
			return false;
		}
	});

	searchBar.searchInput.setOnTouchListener(new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			v.requestFocusFromTouch();
			// clear the text when the cross icon on the right is tapped
			EditText et1 = searchBar.searchInput;
			// Index 2 is the right-hand drawable, which is null while the input is empty. A clear
			// happens only on ACTION_UP inside the cross area. With width 400, right padding 10
			// and a 30-pixel cross, only taps with x above 360 clear the text. Returning false
			// lets the EditText still handle the touch, for example to place the cursor.
			if (et1.getCompoundDrawables()[2] == null) {
			} else if (event.getAction() != MotionEvent.ACTION_UP) {
				
			} else if (event.getX() > et1.getWidth() - et1.getPaddingRight()
					- x.getIntrinsicWidth()) {
				// Clearing also fires afterTextChanged, which broadcasts an empty search.
				et1.setText("");
				
				searchBar.searchInput.setCompoundDrawablesWithIntrinsicBounds(z, null, null, null);
			}
			return false;
		}
	});
	
	
	searchBar.searchInput.addTextChangedListener(new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Shows the cross only while text exists. The text is broadcast untrimmed on every
			// edit, unlike the trimmed search-key and Enter paths.
			if (s.length() == 0) {
				searchBar.searchInput.setCompoundDrawablesWithIntrinsicBounds(z, null, null, null);
			} else {
				searchBar.searchInput.setCompoundDrawablesWithIntrinsicBounds(z, null, x, null);
				
			}
			Intent i = new Intent();
			i.putExtra("searchItem", searchBar.searchInput.getText().toString());
			i.setAction("com.mimsconsult.search");
			sendBroadcast(i);

		}
	});
	searchBar.searchInput.setOnKeyListener(new OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			// If the event is a key-down event on the "enter" button
			if ((event.getAction() == KeyEvent.ACTION_DOWN)
					&& (keyCode == KeyEvent.KEYCODE_ENTER)) {

				// search the text
				Intent i = new Intent();
				i.putExtra("searchItem",searchBar.searchInput.getText().toString().trim()); 
				i.setAction("com.mimsconsult.search");
				sendBroadcast(i);
				return true;
				
			}
			return false;
		}
	});
}

/**
 * If the ad fails to load, the tab host's margins are set to zero so content is not offset by a
 * banner area. A loaded ad makes ads_layout visible.
 */
private AdListener createAdListener() {
	return new AdListener() {
		public void onAdFailedToLoad(int errorCode) {
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) tabHost.getLayoutParams();
			rlp.setMargins(0, 0, 0, 0);
			tabHost.setLayoutParams(rlp);
		}
		
		public void onAdLoaded() {
			((RelativeLayout) findViewById(R.id.ads_layout)).setVisibility(View.VISIBLE);
		}
	};
}

/**
 * The label also serves as the tab tag. Because the child count is checked before addTab, only the
 * first tab gets its left divider hidden.
 */
private void addCalculatorTab(String label, Intent intent)
{
	LayoutInflater inflater = LayoutInflater.from(this.tabHost.getContext());
	View view = inflater.inflate(R.layout.tab_item_underline, null);
	TextView tabText = (TextView) view.findViewById(R.id.tabsText);
	tabText.setText(label);
	View v = ((View)view.findViewById(R.id.leftDivider));
	
	if(this.tabHost.getTabWidget().getChildCount() == 0){
		v.setVisibility(View.INVISIBLE);
		
	}
						
	TabHost.TabSpec spec = this.tabHost.newTabSpec(label).setIndicator(view).setContent(intent);
	this.tabHost.addTab(spec);
}

/**
 * Only sets the slide animation pair for the next activity transition.
 */
@Override
protected final void saveState() {
	overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);		
}

@Override
protected final void restoreState() {
	overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
}




/**
 * Runs only when the activity handles the change itself, so the banner is requested again for the
 * new configuration.
 */
@Override
public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
	showBannerAd(tabHost, createAdListener());
}


@Override
protected void onPause() 
{
    super.onPause();
    // isFinishing tells the manager whether the embedded activities should finish as well.
    this.localActivityManager.dispatchPause(this.isFinishing());
}

@Override
protected void onResume() 
{
    super.onResume();
    this.localActivityManager.dispatchResume();
}

@Override
protected void onStop() 
{
    super.onStop();
    this.localActivityManager.dispatchStop();
}

@Override
protected void onDestroy() 
{
    super.onDestroy();
    this.localActivityManager.dispatchDestroy(this.isFinishing());
}
}
