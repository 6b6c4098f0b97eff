/*
 * Drives a drug search screen: typing in the overlay search bar asks for name suggestions, and
 * submitting a term starts a paged drug search. Each network task reports back through onResult,
 * which switches on the ApiRequest to show results or suggestions, log in again after a 401 and
 * repeat the request, or handle ad package and ad tracking responses. The last search response is
 * saved in a CacheStore under screenId, so onCreate and onResume can redraw the list, innovator
 * panel and ads without a new request. Ads come from the response's "ads_order_rob" list, from ad
 * orders attached to the drugs, or from fetched ad packages, and bindData shows one at a time as a
 * banner. Subclasses decide through abstract flags whether the innovator panel, not-found dialogs,
 * ads and tracking apply.
 */
package com.priratec.mimsconsult;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.mimsconsult.mims.com.R;

import com.google.android.gms.ads.AdListener;
import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.domain.AdvertisementOrder;
import com.priratec.mimsconsult.domain.Product;
import com.priratec.mimsconsult.domain.AdsModels.AdManager;
import com.priratec.mimsconsult.domain.AdsModels.AdSlots;
import com.priratec.mimsconsult.services.AdImageTask;
import com.priratec.mimsconsult.services.AdsTrackingTask;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.LoginTask;
import com.priratec.mimsconsult.services.PagedListTask;
import com.priratec.mimsconsult.services.SearchTask;
import com.priratec.mimsconsult.services.SearchType;
import com.priratec.mimsconsult.services.SuggestionTask;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.AdvertisementPackage;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.BooleanListener;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;
import com.priratec.mimsconsult.utils.HttpRequestHelper;
import com.priratec.mimsconsult.utils.LinearLayoutThatDetectsSoftKeyboard;
import com.priratec.mimsconsult.utils.NavigationHelper;
import com.priratec.mimsconsult.utils.OverlaySearchBar;
import com.priratec.mimsconsult.utils.ResultItem;
import com.priratec.mimsconsult.utils.ContentUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for drug search screens. All task responses arrive in onResult, and the cached
 * SERP and ads are keyed by screenId. Subclasses switch features through the abstract flags below.
 */
public abstract class BaseDrugSearch extends SimpleAdsPackageController 
	implements TaskCallback, BooleanListener{

	/**
	 * Shows either suggestion strings or drug results, depending on which response arrived last;
	 * the load-more button is added to and removed from its footer.
	 */
	protected ListView listView;
	ImageView overlayImage;
	ProgressDialog progressDialog;
	Button loadMoreButton;
	
	private LinearLayout innovatorBarLayout;
	RelativeLayout innovatorPanel;
	
	private ErrorDialogHelper alertHelper = new ErrorDialogHelper();

	OverlaySearchBar searchBar;
	protected String currentSearchTerm;
	
	String searchTerm;
	String email;
	String password;
	String token;
	/**
	 * 1 after a suggestion request, 2 after a drug name search; the LOGIN branch of onResult reads
	 * it to repeat the request that hit a 401.
	 */
	int searchType;
	private SearchResultAdapter adapter;
	SearchTask searchTask;
	SuggestionTask suggestionTask;
	LoginTask loginTask2;
	/**
	 * Static, so one page counter is shared by every instance of every subclass; each fresh search
	 * entry point sets it back to 1, and it is sent as the page parameter of the drug search.
	 */
	protected static int pageNumber = 1;
	AppPreferences userSession;
	/**
	 * Set when a search task starts; SEARCH responses that arrive while it is false are dropped
	 * without touching the screen.
	 */
	boolean searchPending;
	/**
	 * Drug maps shown in the list, grown page by page; list positions index straight into it, and
	 * resolveAdList reads ad orders from these entries.
	 */
	ArrayList drugList;
	/**
	 * Key under which the last search response and its ad entries are cached, so each screen keeps
	 * its own SERP.
	 */
	protected int screenId;
	private PagedListTask adPackagesTask;
	/**
	 * Value of the "caller" intent extra; when it is set, search tracking also needs
	 * isInternalSearch to be true.
	 */
	private String callerName;
	/**
	 * Ad package that resolveAdList puts prime ads on top of; set from the cache in the
	 * GET_AD_PACKAGES_LIST branch of onResult.
	 */
	AdvertisementPackage cachedAds;
	com.handmark.pulltorefresh.library.internal.NetworkChecker connectivityChecker;
	/**
	 * Product that the last banner tap opened, taken from the full ad when there is one, otherwise
	 * from the banner.
	 */
	Product currentAdSource;

	public BaseDrugSearch() {
		new HttpRequestHelper();
	}

	/**
	 * Perform a drug name search at the specified page. The results will be displayed as soon as they arrive.
	 */
	protected final void search (String term) {
		startSearch(term, null, null);
	}

	
	/**
	 * Starts a disease resource search; unlike a name search it shows no progress dialog and
	 * leaves currentSearchTerm and searchType unchanged.
	 */
	protected final void searchByKey (String key, String title) {
		startSearch(null, key, title);
	}

	/**
	 * Reads the credentials again on each call, so a token saved by the LOGIN branch of onResult
	 * is used by the next request. A non-empty term wins over key and title; if neither applies,
	 * only the keyboard is hidden and no task starts.
	 */
	private void startSearch (String term, String key, String title) {
		HashMap savedInfo = userSession.getSavedCredentials();
		String version = (String) savedInfo.get("version");
		email = (String) savedInfo.get("email");
		password = (String) savedInfo.get("password");
		token = (String) savedInfo.get("token");

		if (connectivityChecker.isConnected()) {
			ContentUtils.hideKeyboard(this, searchBar.searchInput.getWindowToken());
			if (term != null && term.length() > 0) {
				searchType = 2;
				if (currentSearchTerm != null && currentSearchTerm != term) {
					pageNumber = 1;
				}
				currentSearchTerm = term;

				// Not cancelable, so the user waits until onResult dismisses it.
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.str_searching));
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(false);
				progressDialog.show();

				searchTerm = term;

				searchTask = new SearchTask(this, SearchType.DRUG);
				// SearchTask reads its arguments by position: term, email, token, page number,
				// version.
				searchTask.execute(new String[]{ searchTerm, email, token,
						Integer.toString(pageNumber), version });

				// Lets the SEARCH branch of onResult display the response.
				searchPending = true;
			} else if (key != null && title != null) {
				searchTask = new SearchTask(this, SearchType.DISEASE_RESOURCE);
				// The disease resource request sends an empty term, then the same four values,
				// then title and key, in that order.
				searchTask.execute(new String[]{ "", email, token,
						Integer.toString(pageNumber), version, title, key });

				searchPending = true;
			}
		} else {
			// Offline: no task is started and searchPending keeps its previous value.
			alertHelper.showAlertDialog(this, getString(R.string.str_network_error),
					getString(R.string.str_network_error_long_desc), false);
		}
	}

	/**
	 * Parses the JSON response with Jackson into a map holding a "drugs" list and a "load_more"
	 * flag. cachedOnly is true when redrawing from the cache: the list is then replaced instead of
	 * appended and no tracking is sent. Any failure, such as a missing "load_more" key, is caught
	 * and leaves the list as it was.
	 */
	private void displayResults (String response, boolean cachedOnly) {
		try {
			ObjectMapper mapper = new ObjectMapper();
			Map responseMap = mapper.readValue(response, new HashMap().getClass());
			ArrayList drugArray = (ArrayList) responseMap.get("drugs");
			// Taken before the adapter is swapped, so that after a later page the list stays near
			// where the user was; for example, if the first visible row is 18 when page 2 arrives,
			// the selection goes to row 19.
			int scrollPosition = 1;

			if (listView != null) {
				scrollPosition = listView.getFirstVisiblePosition();
			}

			// Now we have to copy results with the append flag on if there were previous pages
			if (pageNumber > 1 && !cachedOnly) {
				drugList.addAll(drugArray);
			} else {
				drugList = drugArray;
			}


			String loadMoreFlag = (String) responseMap.get("load_more");
			// The flag must be the string "1". The footer is removed before it is added, so the
			// button appears once even after several pages.
			if (loadMoreFlag.equals("1")) {
				// Display the load more button in the list footer
				if (listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(loadMoreButton);
				}
				listView.addFooterView(loadMoreButton);

				loadMoreButton.setOnClickListener(createLoadMoreListener());
			} else {
				listView.removeFooterView(loadMoreButton);
			}

			// A new adapter over the whole drugList each time, so row positions and drugList
			// indexes stay equal.
			adapter = new SearchResultAdapter(this, drugList, userSession);
			overlayImage.setVisibility(ImageView.GONE);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(adapter);
			listView.setEnabled(true);

			if (pageNumber > 1) {
				listView.setSelectionFromTop(scrollPosition + 1, 0);
			}
			//set On item click listener
			listView.setOnItemClickListener(new OnItemClickListener() {
				public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					HashMap data = (HashMap) drugList.get(position);
					// Entries carrying KEY_ADWHIRL are ad rows and open nothing.
					if(data.get("KEY_ADWHIRL") == null) {
						// The tapped drug is saved to the store before the monograph opens, and
						// the whole map is passed on as KEY_DATA.
						CacheStore store = new CacheStore(getApplicationContext(), 4);
						store.saveDrug(data);
						String entry = "Drug name "+(String)data.get("p_name");
						Intent myIntent = new Intent(getApplicationContext(), MonographActivity.class);
						myIntent.putExtra("KEY_DATA",data);
						startActivity(myIntent);
					}
				}
			});

			// Only fresh responses are tracked, and only when no caller was given or the subclass
			// reports an internal search.
			if (!cachedOnly && (callerName == null || isInternalSearch())) {
				localeHelper.trackProperty(getApplication(), "Drug Search", "Searching", null, PropKey.NONE, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Display an arrays of company/innovator info
	 * @param data
	 */
	private void showInnovatorInfo(ArrayList data){
		// data comes from parseDrugResponse: index 0 is the marker "company_info" or "drug_info",
		// and the later entries are maps. With fewer than two elements there is nothing to show
		// and the panel is hidden.
		if (data != null && data.size() > 1) { //Company array must contain 2 elements (index 0: type, index1: company info)
			Map company = (Map) data.get(1);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 5, 0, 5);
			
			//First remove any remaining views from a previous search
			innovatorBarLayout.removeAllViews();
			
			ImageView emailButton = (ImageView) this.findViewById(R.id.innovator_email);
			ImageView phoneButton = (ImageView) this.findViewById(R.id.innovator_phone);

			// Company branch: only the map at index 1 is used, and paid_type decides the layout.
			if(data.get(0).equals("company_info") ){
				//Nothing to show for paid_type 1 or a company without a name
				if(!company.get("paid_type").equals("1") && company.get("display_name") != null){
					// Builds HTML for Html.fromHtml, starting with the bold display name.
					StringBuilder sb = new StringBuilder();
					sb.append("<b>").append(company.get("display_name")).append("</b><br>");

					boolean hasConsumerContact = false;
					boolean hasMedicalContact = false;
					boolean hasEmail = false;
					


					// paid_type "3" shows the website as text and phone and email as buttons;
					// other paid types list phone and email as text lines.
					if(company.get("paid_type").equals("3")){
						
						// With no website, phone and email are also listed as text further down.
						if(company.get("web") == null || company.get("web").equals("")){
							//Nothing to do
							hasConsumerContact = true;
						} else { //Has website
							sb.append("<small>").append(company.get("web")).append("</small><br />");
							hasConsumerContact = false;
						}
						
						// The phone number travels in the button's tag, and the click handler set
						// in onCreate reads it from there.
						if(company.get("main_phone") != null && !company.get("main_phone").equals("")){
							hasMedicalContact = true;
							phoneButton.setTag(company.get("main_phone"));
							phoneButton.setVisibility(View.VISIBLE);
						} else {
							phoneButton.setTag(null);
							phoneButton.setVisibility(View.GONE);
						}

						
						if(company.get("main_email") != null && !company.get("main_email").equals("")){
							hasEmail = true;
							// Tag format is main_email, a pipe, then name; the email button
							// handler in onCreate splits it back apart.
							emailButton.setTag(company.get("main_email")+"|"+company.get("name"));
							emailButton.setVisibility(View.VISIBLE);
						} else {
							emailButton.setTag(null);
							emailButton.setVisibility(View.GONE);
						}
						
					} else { // No website shown for other paid types
						// Paid types other than "1" and "3" take the text-only contact layout.
						hasConsumerContact = true;
					}
					
					// Phone and email are added as small text lines only when they are non-empty.
					if(hasConsumerContact){ //No website shown, so list phone and email as text
						if(company.get("main_phone") != null && !((String) company.get("main_phone")).equals("")){
							sb.append("<small>- Tel: ").append(company.get("main_phone")).append("</small><br />");
						}
						if(company.get("main_email") != null && !((String) company.get("main_email")).equals("")){
							sb.append("<small>- Email: ").append(company.get("main_email")).append("</small><br />");
						}
					}
					
					// Example: with a website and a phone but no email, the HTML ends with the
					// website line, and its trailing "<br />" (six characters) is cut so no blank
					// line is drawn.
					if(hasMedicalContact == false || hasEmail == false){
						//Drop the trailing line break when a contact button is missing
						String string = sb.toString();
						if(string.endsWith("<br />")){
							sb.setLength(string.length() - 6);
						}
						//Move the email button down if there is no phone button
						if(!hasMedicalContact && hasEmail){
							// With an email button but no phone button, the email button gets a
							// top margin of 20 so it sits lower in the panel.
							RelativeLayout.LayoutParams btnEmailparams = (RelativeLayout.LayoutParams) emailButton.getLayoutParams();
							btnEmailparams.setMargins(0, 20, 0, 0);
							emailButton.setLayoutParams(btnEmailparams);
						}
					}
					
					//Contact buttons are only shown for paid_type 3
					if(company.get("paid_type").toString().equals("3") == false){
						hasMedicalContact = false;
						hasEmail = false;
					}
					if(hasMedicalContact == false){
						phoneButton.setVisibility(View.GONE);
					} else { //Has phone button, display buttons
						phoneButton.setVisibility(View.VISIBLE); 
					}
					if(hasEmail == false){
						emailButton.setVisibility(View.GONE);
					} else { //Has email button, display buttons
						emailButton.setVisibility(View.VISIBLE); 
					}
					
					
					// The TextView's tag holds the whole data list; its click handler reads index
					// 1 of that list and opens CompanyInformationActivity.
					TextView textview = new TextView(getApplicationContext());
					textview.setLayoutParams(params);
					textview.setTag(data);
					textview.setTextColor(getResources().getColor(R.color.link_color));
					textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
					textview.setText(Html.fromHtml(sb.toString()));
					textview.setOnClickListener(new View.OnClickListener() {
						public final void onClick(View arg0) {
							@SuppressWarnings("unchecked")
							ArrayList<Map> companyInfo = (ArrayList<Map>) arg0.getTag();
							Map company = companyInfo.get(1);
							Intent myIntent = new Intent(getApplicationContext(), CompanyInformationActivity.class);
							myIntent.putExtra("p_name", (String) company.get("p_name"));
							myIntent.putExtra("type", (String) company.get("type"));
							myIntent.putExtra("display_name", getString(R.string.str_company));
							myIntent.putExtra("drug_p_name", "");
							myIntent.putExtra("TITLE", (String) company.get("display_name"));
							startActivity(myIntent);
						}
					});
					
					// With a contact button showing, the text switches to wrap_content width and a
					// right margin of 50 so it leaves room for the buttons.
					if (hasMedicalContact || hasEmail) {
					    params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					    params.setMargins(params.leftMargin, params.topMargin, 50, params.bottomMargin);
					    textview.setLayoutParams(params);
					}

					innovatorBarLayout.addView(textview);
					
					innovatorPanel.setVisibility(View.VISIBLE); //Display panel
				}
			} else if (data.get(0).equals("drug_info")){
				// Drug branch: one of the drugs with show_innovator set is shown at random on each
				// call.
				String showTxt = "", companyName = "";
				//Random number to select a drug
				Random r = new Random();
				// Index 0 is the marker, so a draw of 0 is repeated; with size 4 the result is 1,
				// 2 or 3. With size 2 the only drug, at index 1, is used.
				int chosen = r.nextInt(data.size());
				if(data.size() > 2){
					while (chosen == 0){ //Index 0 holds the type marker, so pick a drug entry
						chosen = r.nextInt(data.size());
					}
				} else {
					chosen = 1;
				}
				
				//Get the selected entry
				Map drug = (Map) data.get(chosen);
				
				//Parse fields
				companyName = drug.get("display_name").toString();
				// special_feature is shown when non-empty; otherwise short_text is shown.
				if(drug.get("special_feature").toString().equals("")){
					showTxt = drug.get("short_text").toString();
				} else {
					showTxt = drug.get("special_feature").toString();
				}
				//Add the molecules, shortened to the first two when there are more than three
				String displayInnovator = "";
				// With no molecule the line is the company name plus the text. With more than
				// three comma-separated molecules only the first two are shown: "a,b,c,d" gives
				// "(a,b...)", while "a,b,c" is shown whole.
				if (drug.get("molecule").toString().equals("")){
					displayInnovator = "<b>"+getString(R.string.str_innovator)+":</b> "+companyName+"<br>"+showTxt;
				} else {
					
					String molecule = drug.get("molecule").toString();
					String[] molecules = molecule.split(",");
					if(molecules.length > 3){
						displayInnovator = "<b><font color='black'>"+getString(R.string.str_innovator)+":</font></b> "+companyName+" ("+molecules[0]+","+molecules[1]+"...)<br><font color='black'>"+showTxt+"</font>";
					} else {
						displayInnovator = "<b><font color='black'>"+getString(R.string.str_innovator)+":</font></b> "+companyName+" ("+drug.get("molecule")+")<br><font color='black'>"+showTxt+"</font>";
					}
				}
				
				TextView textview = new TextView(getApplicationContext());
				textview.setLayoutParams(params);
				// The tag is the chosen drug map, which the click handler passes as KEY_DATA to
				// MonographActivity.
				textview.setTag(drug);
				textview.setTextColor(getResources().getColor(R.color.link_color));
				textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				textview.setText(Html.fromHtml(displayInnovator));
				textview.setMinLines(2);
				textview.setOnClickListener(new View.OnClickListener() {
					public final void onClick(View arg0) {
						HashMap drugArray = (HashMap) arg0.getTag();
						Intent myIntent = new Intent(getApplicationContext(), MonographActivity.class);
						myIntent.putExtra("KEY_DATA",drugArray);
						startActivity(myIntent);
					}
				});
				innovatorBarLayout.addView(textview);
				
				innovatorPanel.setVisibility(View.VISIBLE); //Display panel
				// Contact buttons are hidden for drug entries.
				emailButton.setVisibility(View.GONE);
				phoneButton.setVisibility(View.GONE);

			} else {
				// An unknown marker hides the panel.
				innovatorPanel.setVisibility(View.GONE);
			}
		} else {
			innovatorPanel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Turns each map of the response's "ads_order_rob" list into an AdvertisementOrder, keeping
	 * the order.
	 */
	private static ArrayList buildAdItems (ArrayList orderList) {
		ArrayList items = new ArrayList();

		for (int i = 0; i < orderList.size(); i++) {
			items.add(new AdvertisementOrder().fromMap((HashMap) orderList.get(i)));
		}

		return items;
	}
	
	/**
	 * Returns ["company_info", companyMap] when the company's p_name is non-empty, otherwise
	 * ["drug_info", drugs with show_innovator "1"...]. If parsing fails, the catch returns
	 * whatever was built before the failure, often an empty list, which makes showInnovatorInfo
	 * hide the panel.
	 */
	private static ArrayList parseDrugResponse (String response) {
		ArrayList company = new ArrayList();
		ArrayList drugInfo = new ArrayList();
		
		try {
			ObjectMapper mapper = new ObjectMapper();
			Map responseMap = mapper.readValue(response, new HashMap().getClass());

			ArrayList drugArray = (ArrayList) responseMap.get("drugs");
			Map companyArray = (Map) responseMap.get("company");

			// Only parse and display company info if p_name field exist
			if (!companyArray.get("p_name").toString().equals("")) {
				// A company with a p_name but a null display name is still passed on;
				// showInnovatorInfo then shows nothing for it.
				company.add("company_info");
				// Take into consideration company array might have info but display name is null
				company.add(companyArray);
			}

			drugInfo.add("drug_info");
			//Only drugs with innovator display are passed into the array
			for(int i=0; i < drugArray.size(); i++){
				Map drug = (Map) drugArray.get(i);
				// The flag is compared as a string after toString, so the value "1" must be
				// present in every drug map.
				if(drug.get("show_innovator").toString().equals("1")){
					drugInfo.add(drug);
				}
			}

			//CompanyInfo array must have more than 1 element, otherwise use the drug info
			if(company.size() <= 1){
				company = drugInfo;
			}
		} catch (Exception e) {
			// Errors are swallowed and the partly built list is returned.
			e.getMessage();
		}

		return company;
	}

	/**
	 * Collects the advertisement_orders of every drug in products and splits them by slot tag.
	 * Prime ads win: they are put on top of a copy of cachedAds inside the cached default SERP
	 * package. Without prime ads, ads from the other slot tag are returned, and without either,
	 * the cachedAds items or an empty list.
	 */
	private synchronized ArrayList resolveAdList (ArrayList products) {
		ArrayList items = new ArrayList();
		
		for (int i = 0; i < products.size(); i++) {
			Map product = (Map) products.get(i);
			ArrayList orderList = (ArrayList) product.get("advertisement_orders");

			if (orderList.size() != 0) {
				for (int j = 0; j < orderList.size(); j++) {
					items.add(new AdvertisementOrder().fromMap((HashMap) orderList.get(j)));
				}
			}
		}

		// Prefilter by slot tag
		AdManager adManager = new AdManager();
		// A drug with an empty advertisement_orders list adds nothing.
		ArrayList primeAds = adManager.filterBySlot(items, AdManager.advMimsPrime);
		ArrayList robAds = adManager.filterBySlot(items, AdManager.advMimsRob);
		
		// Default SERP ad package from the cache
		CacheStore store = new CacheStore(this, 9);
		// If no default package is cached, the filtered prime ads are returned as they are.
		AdvertisementPackage defaultAds = store.getAdPackageSerp();
		
		// In case there are some ads based on the products of the current search, 
		// insert them on top of the default ad package
		if (primeAds.size() != 0) {
			if (defaultAds != null) {
				if (cachedAds == null) {
					defaultAds.items = new ArrayList();
				} else {
					// This copies the cachedAds list, so the inserts below do not change
					// cachedAds.items.
					defaultAds.items = new ArrayList(cachedAds.items);
				}

				// Each insert goes to index 0, so the order flips: prime ads [A, B] over cached
				// [C] give [B, A, C].
				for (int i = 0; i < primeAds.size(); i++) {
					defaultAds.items.add(0, primeAds.get(i));
				}
				primeAds = defaultAds.items;
			}
		} else if (robAds.size() != 0) {
			// The other slot's ads are used only when no prime ad was found.
			primeAds = robAds;
		} else if (cachedAds == null) {
			// No search ads and nothing cached gives an empty list.
			primeAds = new ArrayList();
		} else {
			primeAds = cachedAds.items;
		}
		return primeAds;
	}


	/**
	 * Fetches ad packages for both slot tags through the paged task configured in the superclass;
	 * the response arrives in the GET_AD_PACKAGES_LIST branch of onResult.
	 */
	private void loadAdPackages () {
		adPackagesTask = new PagedListTask(this, ApiRequest.GET_AD_PACKAGES_LIST);
		configure(adPackagesTask, AdManager.advMimsPrime + "," + AdManager.advMimsRob, 19, this);
		loadPage();
	}

	
	/**
	 * Rebuilds the ad package from entries cached with the SERP instead of fetching it. Callers
	 * check first that the cached item and its entries exist.
	 */
	private void restoreAds () {
		setAutoReload(true);
		CacheStore store = new CacheStore(this, 9);
		// Entries here were saved by refreshAdDisplay from the response's ad order list.
		ResultItem item = store.getDrugSerp(screenId);
		adPackagesTask = new PagedListTask(this, ApiRequest.GET_AD_PACKAGES_LIST);

		configure(adPackagesTask, AdManager.advMimsPrime + "," + AdManager.advMimsRob, 19, this);
		AdvertisementPackage list = new AdvertisementPackage();
		// The cached entries are bound as one package with order 1 and version 0.
		list.items = item.entries;
		list.order = 1;
		list.version = 0;
		bindData(list);

		// Rotation is started only if it is not already running, so timers do not stack.
		if (!rotating) {
			startRotation();
		}
	}

	
	/**
	 * Nothing extra happens when an ad is shown; final, so subclasses cannot hook in here.
	 */
	@Override
	protected final void onAdDisplayed () { }

	
	/**
	 * Shows one ad order as a banner, or hides the ad area when AdManager finds no banner slot.
	 * The image loads in the background; a view is reported to the tracking service only for ad
	 * keys AdManager has not seen, and the UPDATE_ADS_TRACKING branch of onResult records the key
	 * afterwards. A tap opens the full ad when there is one, otherwise the banner's own resource.
	 */
	@Override
	public final void bindData (final AdvertisementOrder currentAd) {
		ImageView displayedImage = (ImageView) findViewById(R.id.ads_image);
		AdManager adManager = new AdManager(this, currentAd);
		// final so the click listener below can read the slots.
		final AdSlots slots = adManager.getBannerSlots();

		// Without a banner the container is hidden and the list margin is left as it was.
		if (slots == null || slots.banner == null) {
			RelativeLayout container = (RelativeLayout) findViewById(R.id.ads_layout);
			container.setVisibility(RelativeLayout.GONE);
		} else {
			AdImageTask task = new AdImageTask(displayedImage);
			task.execute(new String[]{ slots.banner.resourcePath });
			RelativeLayout container = (RelativeLayout) findViewById(R.id.ads_layout);
			// Size the ad view to the banner
			sizeAdView(displayedImage, slots.bannerHeight, slots.bannerWidth, container);
			// The container is shown at once; the image fills in when AdImageTask finishes.
			container.setVisibility(RelativeLayout.VISIBLE);

			try {
				Thread.sleep(200);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Update ADS tracking
			userSession = new AppPreferences(this);
			// Tracking sends the ad value, order id, package type, slot label, the action "view"
			// and the user's title field.
			ArticleInfo clientInfo = userSession.getUserInfo();
			AdsTrackingTask adstrackerTask = new AdsTrackingTask(this, ApiRequest.UPDATE_ADS_TRACKING);

			// Checked per advertisement order id, so repeated rotations of the same ad do not send
			// another view.
			if(adManager.isNewAdKey(currentAd.advertisementOrderId)){
				adstrackerTask.execute(new String[] {slots.adValue, currentAd.advertisementOrderId, currentAd.packageType, slots.label, "view",clientInfo.title});
				new StringBuilder().append("Send ADS ").append(slots.adValue);
			} else {
				new StringBuilder().append("Dunt Send Ads").append(slots.adValue);
			}

			// Prepare to navigate to full ad on tapping its banner
			displayedImage.setOnClickListener(new OnClickListener() {
				public final void onClick (View v) {
					// Prefers the full ad's product and resource; otherwise the banner's are used.
					if (slots.fullAd != null) {
						currentAdSource = slots.fullAd.product;
					} else {
						currentAdSource = slots.banner.product;
					}

					NavigationHelper.openFullAds(BaseDrugSearch.this, currentAd, currentAdSource, slots.adValue, slots.label, slots.fullAd != null ? slots.fullAd.resourcePath : slots.banner.resourcePath, "Guideline");
				}
			});

			// Compensate the listview for the ad view by setting a bottom margin
			float logicalDensity = getResources().getDisplayMetrics().density;
			// The banner height is in dp; for example, 50 dp at density 2.0 gives a bottom margin
			// of 100 px, which keeps the last rows above the banner.
			float pixelHeight = slots.bannerHeight * logicalDensity;

			RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
			listParams.setMargins(0, 0, 0, (int) pixelHeight);
			listView.setLayoutParams(listParams);
		}
	}
	
	
	/**
	 * Called from onCreate only when isConnected() returns true, before the cached SERP is read.
	 */
	abstract protected void saveAdIndex ();
	

	/**
	 * Does nothing with boolean notifications; final, so subclasses cannot react to them either.
	 */
	@Override
	public final void onResult (boolean result) { }
	

	/**
	 * Receives every task's response map, with the body under RESPONSE_STRING and the HTTP status
	 * as a string under RESPONSE_STATUS. The progress dialog is dismissed first, even for a null
	 * result, and the work then runs on the UI thread, since it touches views.
	 */
	@Override
	public final void onResult (final HashMap result, final ApiRequest request) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (result != null) {
			try {
				final String response = (String) result.get("RESPONSE_STRING");
				final String status = (String) result.get("RESPONSE_STATUS");

				runOnUiThread(new Runnable() {
					public final void run () {
						switch(request) {
						case GET_AD_PACKAGES_LIST:
							// Only a 200 status replaces the loaded packages.
							if (status.equalsIgnoreCase("200")) {
								try {
									clearAdPackages();
									parseAdPackages(response);

									if (!rotating) {
										startRotation();
									}

									// After fresh packages arrive, the ads are not reloaded on a
									// timer.
									setAutoReload(false);

									CacheStore store = new CacheStore(BaseDrugSearch.this, 19);
									ResultItem item = store.getDrugSerp(screenId);

									// If the cached SERP has no ad entries, the default SERP
									// package becomes the base for resolveAdList. If it has
									// entries, they are dropped, so onResume fetches packages
									// again instead of restoring stale ones.
									if (item != null) {
										if (item.entries == null) {
											cachedAds = store.getAdPackageSerp();
										} else {
											cachedAds = null;
											item.entries = null;
										}

										store.saveDrugSerp(item, screenId);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							break;
						case UPDATE_ADS_TRACKING:
							// A 200 means the view was counted, so the returned ref_key is stored
							// and bindData will not report that ad again.
							if (status.equalsIgnoreCase("200")){ //Remember the tracked ad key
								try {
									AdManager adManager = new AdManager(BaseDrugSearch.this, null);
									adManager.addAdKey(((String) result.get("ref_key")).toString(), false);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							break;
						case  LOGIN:
							try {
								// Both 200 and 404 are read as carrying a new token under
								// MIMSCONSULT_RESPONSE.value.
								if (status.equalsIgnoreCase("200") || status.equalsIgnoreCase("404")) {
									// Got a new token, so save the credentials
									JSONObject MC_response = new JSONObject(response).getJSONObject("MIMSCONSULT_RESPONSE");
									token = MC_response.getString("value");

									HashMap cachedCredentials = userSession.getSavedCredentials();
									String profession = (String) cachedCredentials.get("profession");
									String specialty = (String) cachedCredentials.get("specialty");

									// A missing profession or specialty is saved as "N/A".
									if (profession == null) {
										profession = "N/A";
									}

									if (specialty == null) {
										specialty = "N/A";
									}

									CacheStore store = new CacheStore(getApplicationContext(), 5);
									HashMap apiVersion = store.getApiVersion();

									// Credentials are saved and the request repeated only when a
									// cached API version exists; otherwise the new token stays in
									// memory only.
									if (apiVersion != null) {
										String version = (String) apiVersion.get("supported_version");

										userSession.saveLoginWithToken(email, password, profession, specialty, token, version);

										if (version != null) {
											// Repeats the request that got the 401, using the term
											// kept in searchTerm and the current pageNumber.
											switch(searchType){ // 1=>suggestion task, 2=>search
											case 1:
												if(suggestionTask == null){
													suggestionTask = new SuggestionTask(BaseDrugSearch.this);
												} else if (!suggestionTask.isCancelled()){
													suggestionTask.cancel(true);
													suggestionTask = new SuggestionTask(BaseDrugSearch.this);
												}
												suggestionTask.execute(new String[] {searchTerm, email, token, version});
												break;
											case 2:
												searchTask = new SearchTask(BaseDrugSearch.this, SearchType.DRUG);
												searchTask.execute(new String[]{ searchTerm, email, token, Integer.toString(pageNumber), version });
												break;
											}
										}
									}
								} else {
									// A failed login with an empty list shows the not-found dialog
									// first if the subclass allows it, then the error dialog with
									// code 1.
									if (listView.getCount() == 0 && isNotFoundAllowed()) {
										new ErrorDialogHelper().showAlertDialog(BaseDrugSearch.this, getString(R.string.str_record_not_found_header),
												getString(R.string.str_record_not_found), false);
									}
									ErrorDialogHelper.showErrorDialog(BaseDrugSearch.this, status, 1);
									if (progressDialog != null) {
										progressDialog.dismiss();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;
						case SEARCH:
							// Responses to searches that this screen did not start, or that are no
							// longer pending, are ignored.
							if (!searchPending){
								return;
							}
							if (status.equalsIgnoreCase("200")) {
								// Parsed before display so the innovator panel uses the same
								// response.
								ArrayList drugArray = parseDrugResponse(response);

								CacheStore store = new CacheStore(getApplicationContext(), 9);
								// Cached without ad entries; refreshAdDisplay adds them later. The
								// name lets onCreate restore currentSearchTerm.
								ResultItem item = new ResultItem();
								item.description = response;
								item.name = currentSearchTerm;
								store.saveDrugSerp(item, screenId);

								// Fresh response, so later pages are appended and tracking is
								// sent.
								displayResults(response, false);
								if (isInnovatorVisible()) {
									showInnovatorInfo(drugArray);
								} else {
									innovatorPanel.setVisibility(View.GONE);
								}
								if (isAdsEnabled()) {
									if ("CN".equals("IN")) {
										ListView listView = (ListView) findViewById(R.id.list_view);
										showBannerAd(listView, createAdListener());
									} else {
										refreshAdDisplay();
									}
								}
								// getVisibility() != 0 means the panel is not VISIBLE; the
								// not-found dialog shows only when neither drugs nor an innovator
								// entry are shown.
								if (listView.getCount()==0){
									if(innovatorPanel.getVisibility() != 0){
										if (isNotFoundAllowed()) {
											new ErrorDialogHelper().showAlertDialog(BaseDrugSearch.this, getString(R.string.str_record_not_found_header),
													getString(R.string.str_record_not_found), false);	
										}
									}
								}
							} else if (status.equalsIgnoreCase("401")){
								// A 401 logs in again; the LOGIN branch then repeats the search
								// with the new token.
								loginTask2 = new LoginTask(BaseDrugSearch.this);
								loginTask2.execute(new String[]{ email, password });
							} else {
								// A 404 is tracked with the term that found nothing before the
								// dialogs are shown.
								if (status.equalsIgnoreCase("404")) {
									localeHelper.trackProperty(getApplication(), "Drug Search", "Searching Unfound Drug", currentSearchTerm, PropKey.PROP_10, 1);
								}
								if (listView.getCount()==0) {
									if (isNotFoundAllowed()) {
										new ErrorDialogHelper().showAlertDialog(BaseDrugSearch.this, getString(R.string.str_record_not_found_header),
												getString(R.string.str_record_not_found), false);
									}
								}
								// Error dialog with code 3 for any status other than 200 or 401.
								ErrorDialogHelper.showErrorDialog(BaseDrugSearch.this, status, 3);
							}
							if(progressDialog != null){
								progressDialog.dismiss();
							}
							// searchPending is cleared only when a login task exists and has
							// finished; with no login task it stays true.
							if (loginTask2 != null && loginTask2.getStatus() == AsyncTask.Status.FINISHED) {
								searchPending = false;
							}
							break;
						case SUGGESTION:
							// Suggestions never page, so the load-more footer goes away.
							if (listView.getFooterViewsCount() > 0) {
								listView.removeFooterView(loadMoreButton);
							}
							if (status.equalsIgnoreCase("200")){
								ObjectMapper mapper = new ObjectMapper();
								try {
									// The body is HTML-decoded before Jackson parses it; "result"
									// is expected to be a list of strings.
									Map values = mapper.readValue((Html.fromHtml(response)).toString(), new HashMap().getClass());
									ArrayList suggestions = (ArrayList) values.get("result");
									
									ArrayAdapter<String> adapter = new ArrayAdapter<String>(BaseDrugSearch.this, R.layout.search_list_item, R.id.drug_name, suggestions);
									overlayImage.setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);
									listView.setAdapter(adapter);
									// The chosen suggestion replaces the input text and starts a
									// fresh name search from page 1 with an empty drugList.
									listView.setOnItemClickListener(new OnItemClickListener() {
										public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
											String searchTerm = ((TextView)v.findViewById(R.id.drug_name)).getText().toString();
											// Clearing and appending the text fire the TextWatcher
											// set in onCreate, so a suggestion request also starts
											// for the chosen term.
											searchBar.searchInput.setText("");
											searchBar.searchInput.append(Html.fromHtml(ContentUtils.addSmallToScripts(searchTerm)));
											listView.setEnabled(false);
											pageNumber = 1;
											drugList = null;
											String entry = getString(R.string.str_searching);
											search(searchTerm);
										}
									});

									// Replaces the scroll listener set in onCreate; it still hides
									// the keyboard and also reformats visible rows.
									listView.setOnScrollListener(new OnScrollListener() {
										public final void onScrollStateChanged (AbsListView view, int scrollState) {
											if (view.getId() == listView.getId()) {
												InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
												mgr.hideSoftInputFromWindow(searchBar.searchInput.getWindowToken(), 0);
											}
										}

										// Runs addSmallToScripts on the text of each visible
										// suggestion row as it scrolls into view.
										public final void onScroll (AbsListView view, int first, int visibleCount, int total) {
											for(int i = 0; i < visibleCount; i++){
												LinearLayout searchResultItem = (LinearLayout) view.getChildAt(i).findViewById(R.id.search_list_item_layout);
												if(searchResultItem != null){
													TextView textView = (TextView) searchResultItem.findViewById(R.id.drug_name);
													textView.setText(Html.fromHtml(ContentUtils.addSmallToScripts(textView.getText().toString())));
												}
											}
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else if (status.equalsIgnoreCase("401")){
								// searchType is 1 here, so after the login the LOGIN branch
								// repeats the suggestion request.
								loginTask2 = new LoginTask(BaseDrugSearch.this);
								loginTask2.execute(new String[]{ email, password });
							}
							break;
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Last step of onCreate, called only when setup finished without an exception.
	 */
	protected abstract void onScreenReady ();
	
	
	/*
	 * Section: methods that must be implemented by subclasses
	 */
	
	abstract protected boolean isInnovatorVisible ();
	
	
	/**
	 * Controls every record-not-found dialog in onResult.
	 */
	abstract protected boolean isNotFoundAllowed ();
	
	
	/**
	 * Lets a screen opened with a caller extra still send search tracking.
	 */
	abstract protected boolean isInternalSearch ();
	
	
	/**
	 * Checked before any ad loading, restoring or refreshing.
	 */
	abstract protected boolean isAdsEnabled ();
	
	
	/**
	 * Called in onCreate before the connectivity check, so it runs even when offline.
	 */
	abstract protected void loadAdsPage ();
	
	
	/**
	 * Called each time a response with load_more "1" is shown; the listener is attached to the
	 * footer button.
	 */
	abstract protected OnClickListener createLoadMoreListener ();
	
	
	/**
	 * Listener for banner ads loaded outside the package rotation.
	 */
	final AdListener createAdListener() {
		return new AdListener() {
			// When the ad fails, the list's bottom margin goes back to 0, so the list takes the
			// full height again.
			public void onAdFailedToLoad (int errorCode) {
				// No ad, so the list takes the full height
				ListView listView = (ListView) findViewById(R.id.list_view);
				RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
				listParams.setMargins(0, 0, 0, 0);
				listView.setLayoutParams(listParams);
			}

			// The container is shown only once an ad has actually loaded.
			public void onAdLoaded () {
				RelativeLayout container = (RelativeLayout) findViewById(R.id.ads_layout);
				container.setVisibility(RelativeLayout.VISIBLE);
			}
		};
	}
	
	/*
	 * Overriding lifecycle methods
	 */
	
	@Override
	public void onConfigurationChanged (Configuration config) {
		// Rebuilds the ad display after a configuration change, so the banner and list margin are
		// redone for the new layout.
		super.onConfigurationChanged(config);
		
		if (isAdsEnabled()) {
			if ("CN".equals("IN")) {
				ListView listView = (ListView) findViewById(R.id.list_view);
				showBannerAd(listView, createAdListener());
			} else {
				refreshAdDisplay();
			}
		}
	}
	
	
	/**
	 * If the cached response has an "ads_order_rob" list, those orders become the rotating
	 * packages, are saved as the SERP's ad entries for restoreAds, and the ad area is shown.
	 * Otherwise, once drugs are loaded, the cached entries are cleared, ads are resolved from the
	 * drugs' own orders, and the container is hidden until bindData shows a banner.
	 */
	final void refreshAdDisplay () {
		CacheStore store = new CacheStore(this, 9);
		ResultItem item = store.getDrugSerp(screenId);
		Map products = null;
		ObjectMapper mapper = new ObjectMapper();
		ArrayList orderList = new ArrayList();

		// With no cached SERP, the order list stays empty and a new ResultItem is used.
		if (item == null) {
			item = new ResultItem();
		} else {
			try {
				products = mapper.readValue(item.description, new HashMap().getClass());
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The ad order list is read from the same JSON that was cached as the item's
			// description.
			orderList = (ArrayList) products.get("ads_order_rob");
		}

		if (orderList.size() != 0) {
			ArrayList items = buildAdItems(orderList);

			if (items.size() != 0) {
				// Cached ads reload on a timer, unlike packages fetched from the server.
				setAutoReload(true);
				setAdPackages(items);
				// Saving the orders as entries makes onCreate and onResume call restoreAds instead
				// of fetching.
				item.entries = items;
				store.saveDrugSerp(item, screenId);
			}
			RelativeLayout container = (RelativeLayout) findViewById(R.id.ads_layout);
			container.setVisibility(RelativeLayout.VISIBLE);
		} else if (item != null && drugList != null) {
			// Cleared entries make the next onCreate or onResume fetch packages again.
			setAutoReload(false);
			item.entries = null;
			store.saveDrugSerp(item, screenId);
			// Ad orders come from the drugs currently in the list.
			ArrayList adItems = resolveAdList(drugList);

			if (adItems.size() != 0) {
				setAdPackages(adItems);
			}
			RelativeLayout container = (RelativeLayout) findViewById(R.id.ads_layout);
			container.setVisibility(RelativeLayout.GONE);
		}
	}
	

	/**
	 * Builds the screen: picks the action bar or the overlay search bar from a saved flag, wires
	 * the search input's touch, keyboard and text listeners, and starts a search for a term passed
	 * in an ACTION_VIEW intent. When online, it restores or fetches ads and redraws the cached
	 * SERP. Any exception during setup is caught and printed, and onScreenReady is then not
	 * called.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.search_layout);

			// The keyboard stays closed when the screen opens.
			this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			LinearLayoutThatDetectsSoftKeyboard mainLayout = (LinearLayoutThatDetectsSoftKeyboard) findViewById(R.id.activityRoot);
			// The root layout notifies this activity about the soft keyboard.
			mainLayout.setListener(this);

			userSession = new AppPreferences(getApplicationContext());
			connectivityChecker = new com.handmark.pulltorefresh.library.internal.NetworkChecker(getApplicationContext());

			callerName = getIntent().getStringExtra("caller");
			
			searchBar = (OverlaySearchBar) findViewById(R.id.overlaySearchBar);
			final ActionBar bar = (ActionBar) findViewById(R.id.actionbar);

			// Back on the overlay bar returns to the action bar and saves the flag, so the next
			// screen opens with the action bar.
			searchBar.backButton.setOnClickListener(new View.OnClickListener() {
				public final void onClick (View v) { // Back button on the overlay search bar is tapped
					bar.setVisibility(View.VISIBLE);
					searchBar.setVisibility(View.INVISIBLE);

					Context context = getApplicationContext();
					EditText editText =  searchBar.searchInput;
					InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);

					CacheStore store = new CacheStore(getApplicationContext(), 27);
					store.saveFlagOverlay(false);
				}
			});
			
			

			// The search button always starts from page 1, using the trimmed input.
			searchBar.searchButton.setOnClickListener(new View.OnClickListener() {
				public final void onClick (View v) {
					pageNumber = 1;
					String searchTerm = searchBar.searchInput.getText().toString().trim();	
					search(searchTerm);
				}
			});
			
			// The saved overlay flag decides which bar is shown at start.
			CacheStore store = new CacheStore(getApplicationContext(), 27);
			if (!store.getFlagOverlay()) { //Show the action bar instead of the overlay bar
				bar.setVisibility(View.VISIBLE);
				searchBar.setVisibility(View.INVISIBLE);
			} else { //Show the overlay bar
				bar.setVisibility(View.INVISIBLE);
				searchBar.setVisibility(View.VISIBLE);
			}
			
			ArrayList results = new ArrayList();
			listView = (ListView) findViewById(R.id.list_view);
			// Scrolling the list hides the keyboard; the SUGGESTION branch of onResult later
			// replaces this listener.
			listView.setOnScrollListener(new OnScrollListener() {
				public final void onScrollStateChanged (AbsListView view, int scrollState) {
					if (view.getId() == listView.getId()) {
						ContentUtils.hideKeyboard(BaseDrugSearch.this, searchBar.searchInput.getWindowToken());
					}
				}

				public final void onScroll (AbsListView view, int first, int visibleCount, int total) {
				}
			});

			// Created once and reused as the list footer whenever a response allows more pages.
			loadMoreButton = new Button(BaseDrugSearch.this); 
			loadMoreButton.setText(R.string.str_load_more);

			overlayImage = (ImageView) findViewById(R.id.imgOverlay);
			overlayImage.setVisibility(View.VISIBLE);
			overlayImage.setImageResource(R.drawable.searchby_overlay_zh);

			final Drawable cross = getResources().getDrawable(R.drawable.cross);
			cross.setBounds(0, 0, 0, 0);

			final Drawable zoom = getResources().getDrawable(R.drawable.magnifying_glass);
			cross.setBounds(0, 0, 0, 0);

			searchBar.searchInput.setCompoundDrawablesWithIntrinsicBounds(zoom, null, null, null);
			// Acts only when the clear cross is shown, which the TextWatcher does whenever the
			// input is non-empty. Returns false, so the EditText still handles the touch normally.
			searchBar.searchInput.setOnTouchListener(new OnTouchListener() {
				public final boolean onTouch (View v, MotionEvent event) {
					EditText editText = searchBar.searchInput;
					if (editText.getCompoundDrawables()[2] != null) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							// A tap within the cross's width of the right padding edge clears the
							// input: with width 400, right padding 10 and a cross 40 wide, x above
							// 350 clears. A tap within one and a half magnifier widths of the left
							// edge searches: x up to 60 for a 40-wide icon.
							if (event.getX() > editText.getWidth() - editText.getPaddingRight() - cross.getIntrinsicWidth()) {
								editText.setText("");
								innovatorPanel.setVisibility(View.GONE);
								searchBar.searchInput.setCompoundDrawablesWithIntrinsicBounds(zoom, null, null, null);
								if (loginTask2 != null) {
									loginTask2.cancel(false);
								}
								if (listView.getFooterViewsCount() > 0){
									listView.removeFooterView(loadMoreButton);
								}
								// Clearing also removes the cached SERP, so reopening this screen
								// does not redraw the old results.
								CacheStore store = new CacheStore(BaseDrugSearch.this, 9);
								store.saveDrugSerp(null, screenId);
							} else if (event.getX() <= zoom.getIntrinsicWidth() + zoom.getIntrinsicWidth()/2) {
								getString(R.string.str_searching);
								pageNumber = 1;
								search(searchBar.searchInput.getText().toString().trim());
							}
						}
					}
					// The touch is never consumed.
					return false;
				}
			});

			searchBar.searchInput.setOnEditorActionListener(new OnEditorActionListener() {
				public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					// The keyboard's search action starts a search from page 1 and closes the
					// keyboard.
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						getString(R.string.str_searching);
						pageNumber = 1;
						InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						mgr.hideSoftInputFromWindow(searchBar.searchInput.getWindowToken(), 0);
						search(searchBar.searchInput.getText().toString().trim());
						handled = true;
					}
					return handled;
				}
			});
			
			// Each edit updates the cross and, when online, asks for suggestions; an empty input
			// brings the overlay image back instead.
			searchBar.searchInput.addTextChangedListener(new TextWatcher(){

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				public void onTextChanged(CharSequence s, int start, int before, int count) {}

				@Override
				public void afterTextChanged(Editable s) {
					if(s.length() == 0){
						listView.setVisibility(View.INVISIBLE);
						overlayImage.setVisibility(View.VISIBLE);
						searchBar.searchInput.setCompoundDrawablesWithIntrinsicBounds(zoom, null, null, null);
					} else {
						searchBar.searchInput.setCompoundDrawablesWithIntrinsicBounds(zoom, null, cross, null);
						// Offline edits update only the cross and request nothing.
						if (connectivityChecker.isConnected()){
							innovatorPanel.setVisibility(View.GONE);
							String term = s.toString().trim();
							if(term.length() > 0){
								HashMap savedInfo = userSession.getSavedCredentials();
								searchType = 1;
								email = (String) savedInfo.get("email");
								password = (String) savedInfo.get("password");
								searchTerm = term;
								if(loginTask2 != null){
									loginTask2.cancel(false);
								}
								String version = (String) savedInfo.get("version");
								token = (String) savedInfo.get("token");
								// Each keystroke cancels the running suggestion task and starts a
								// new one, so earlier terms stop producing responses.
								if(suggestionTask == null){
									suggestionTask = new SuggestionTask(BaseDrugSearch.this);
								} else if (!suggestionTask.isCancelled()){
									suggestionTask.cancel(true);
									suggestionTask = new SuggestionTask(BaseDrugSearch.this);
								}
								suggestionTask.execute(new String[] {searchTerm, email, token, version});
							}
						}
					}
				}
			});

			searchBar.searchInput.setOnKeyListener(new OnKeyListener() {
				public final boolean onKey (View v, int keyCode, KeyEvent event) {
					boolean handled = false;

					// Enter is handled on key down only; the matching key up is not consumed.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (keyCode == KeyEvent.KEYCODE_ENTER) {
							pageNumber = 1;
							search(searchBar.searchInput.getText().toString().trim());
							handled = true;
						}
					}

					return handled;
				}
			});

			innovatorBarLayout = (LinearLayout) findViewById(R.id.innovatorBarInfo_layer);			
			innovatorPanel = (RelativeLayout) findViewById(R.id.panel_centre);
			//Detect Link from other applications
			Intent intent = getIntent();
			// Opened from a link: the text after the first "/" of the data string is URL-decoded
			// and searched; for example, "drug/Aspirin%20Forte" gives the term "Aspirin Forte".
			if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)) {
				String data = intent.getDataString();
				data = data.substring(data.indexOf("/") + 1);
				String product = null;
				try {
					product = URLDecoder.decode(data, "utf-8");
					searchBar.searchInput.setText("");
					searchBar.searchInput.append(product);
					getString(R.string.str_searching);
					startSearch(product, null, null);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			userSession = new AppPreferences(getApplicationContext());
			listView.setVisibility(View.GONE);
			loadAdsPage();
			if (connectivityChecker.isConnected()) {
				// Called only when isConnected() returns true, before the cached SERP is read.
				saveAdIndex();
				// Read after saveAdIndex, as that method's contract requires.
				CacheStore serpStore = new CacheStore(this, 9);
				ResultItem item = serpStore.getDrugSerp(screenId);
				if (isAdsEnabled()) {
					if ("CN".equals("IN") == false) {
						// Cached ad entries are restored without a request; otherwise packages are
						// fetched.
						if (item != null && item.entries != null) {
							restoreAds();
						} else {
							loadAdPackages();
						}
					}
				}
				if ("CN".equals("IN")) {
					ListView listView = (ListView) findViewById(R.id.list_view);
					if (isAdsEnabled()) {
						showBannerAd(listView, createAdListener());
					}
				} else {
					CacheStore cacheStore = new CacheStore(getApplicationContext(), 9);
					ResultItem cachedDrugSerp = cacheStore.getDrugSerp(screenId);
					
					// Redrawn with cachedOnly set, so drugList is replaced rather than appended
					// and no tracking is sent.
					if (cachedDrugSerp != null) {
						currentSearchTerm = cachedDrugSerp.name;
						displayResults(cachedDrugSerp.description, true);
					}
				}
			} 
			
			// The tag set in showInnovatorInfo is split on an escaped pipe, because split takes a
			// regular expression and a bare "|" would split between every character.
			ImageView emailButton = (ImageView) findViewById(R.id.innovator_email);
			emailButton.setOnClickListener(new View.OnClickListener() {
				public final void onClick (View v) {
					Intent intent = new Intent(getApplicationContext(), EmailActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					String emailName = v.getTag().toString();
					String[] emailInfo = emailName.split("\\|");
					Map company = new HashMap();
					company.put("main_email", emailInfo[0]);
					company.put("name", emailInfo[1]);
					intent.putExtra(EmailActivity.EXTRA_PARAMS, (HashMap) company);
					intent.putExtra(EmailActivity.EXTRA_EMAIL_TYPE, ShareType.COMPANY);
					getApplicationContext().startActivity(intent);
				}
			});

			// The tag holds the company's main phone number, set in showInnovatorInfo.
			ImageView phoneButton = (ImageView) findViewById(R.id.innovator_phone);
			phoneButton.setOnClickListener(
			    new View.OnClickListener() {
			        public final void onClick (View v) {
			            new NavigationHelper().showCallDialog(BaseDrugSearch.this, v.getTag().toString());
			        }
			    }
			);
			

			ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
            // The action bar's home action goes through DrugSearchBackAction.
            actionBar.setHomeAction(new DrugSearchBackAction(this));			
            onScreenReady();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}


	/**
	 * Runs before the back action finishes the screen: the keyboard goes away with it.
	 */
	final void beforeFinish () {
		ContentUtils.hideKeyboard(this, searchBar.searchInput.getWindowToken());
	}


	/**
	 * Restores or fetches ads, redraws the innovator panel from the cached response and refreshes
	 * list rows. With a cached SERP but no ad entries, packages are fetched only when no rotation
	 * timer exists yet, so returning to the screen does not start a second rotation.
	 */
	@Override
	protected void onResume () {
		super.onResume();
		
		try {
			CacheStore store = new CacheStore(this, 9);
			ResultItem item = store.getDrugSerp(screenId);

			// Without a cached SERP, ad packages are always fetched when ads are enabled.
			if (isAdsEnabled()) {
				if (item != null) {
					if (item.entries != null) {
						restoreAds();
					} else if (rotationTimer == null) {
						loadAdPackages();
					}
				} else {
					loadAdPackages();
				}
			}

			// Innovator info is parsed again from the cached response, so the random drug pick can
			// change on each resume.
			if (item != null && isInnovatorVisible()) {
				ArrayList drugArray = parseDrugResponse(item.description);
				showInnovatorInfo(drugArray);
			}

			// Lets the adapter redraw its rows, since they may depend on state changed while the
			// screen was away.
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
