/*
 * Chooses which advertisements a screen shows and tracks which ad keys each kind of screen has
 * already seen. getBannerSlots walks the advertisements of the AdvertisementOrder given to the
 * constructor and sorts them into an AdSlots by placement label, picking a 320x50 or 728x90 banner
 * from the screen width in dp. isNewAdKey and addAdKey read and rewrite a cached
 * AdvertisementPackage, and the runtime class of the context picks which cache slot they use.
 * Contexts of unlisted classes have no slot. The instance methods need the two-argument
 * constructor, since the no-argument one leaves context and adData null.
 */
package com.priratec.mimsconsult.domain.AdsModels;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;

import com.priratec.mimsconsult.DrugSearchActivity;
import com.priratec.mimsconsult.GuidelineActivityInMonograph;
import com.priratec.mimsconsult.GuidelinesActivity;
import com.priratec.mimsconsult.GuidelinesBrowseActivity;
import com.priratec.mimsconsult.GuidelinesCategoryActivity;
import com.priratec.mimsconsult.MonographActivity;
import com.priratec.mimsconsult.domain.Advertisement;
import com.priratec.mimsconsult.domain.AdvertisementOrder;
import com.priratec.mimsconsult.utils.AdvertisementPackage;
import com.priratec.mimsconsult.utils.CacheStore;

import java.util.ArrayList;

/**
 * Manages configuration of advertisement from cache, check and track displayed ads
 */
public final class AdManager {
	
	public static String advMimsRob = "Adv - MIMS ROB";
	public static String advMimsPrime = "Adv - MIMS Prime";
	public static String advMseRob = "Adv - MSE ROB";
	public static String advMsePrime = "Adv - MSE PRIME";
	public static String advMpgRob = "Adv - MPG ROB";
	public static String advMpgPrime = "Adv - MPG PRIME";
	
	/**
	 * Matched against Advertisement.placementType with exact, case-sensitive equals, and each
	 * banner size accepts any of three labels.
	 */
	private String robBanner320 = "ROB Mobile Banner 320x50 px";
	private String robBanner728 = "ROB Mobile Banner 728x90 px";
	private String primeBanner320 = "Prime Mobile Banner 320x50 px";
	private String primeBanner728 = "Prime Mobile Banner 728x90 px";
	private String mimsBanner320 = "MIMS Mobile Banner 320x50 px";
	private String mimsBanner728 = "MIMS Mobile Banner 728x90 px";
	private String mobileFullAdLabel = "Mobile Full ad";
	private String guidelineIconLabel = "Guideline Icon";
	private String patientCounsellingIconLabel = "Patient Counselling icon";
	
	private AdvertisementOrder adData;
	
	public Context context;
	
	public AdManager(){}
	
	/**
	 * constructor
	 * @param context
	 * @param adData
	 */
	public AdManager(Context context, AdvertisementOrder adData){
		this.context = context;
		this.adData = adData;
	}
	
	/**
	 * retrieve specific cached advertisement configuration according to context
	 * @param context
	 * @return
	 */
	private static AdvertisementPackage fetchAdConfig(Context context){
		// Stays null when the context's class matches none of the branches, so callers must handle
		// a missing package.
		AdvertisementPackage result = null;
		
		// Matches the exact class name, so a subclass of a listed activity is not recognised. The
		// number passed to CacheStore and the getter must stay paired with the same branch in
		// saveAdConfig, or packages are saved in one place and read from another.
		if(context.getClass().getName().equals(DrugSearchActivity.class.getName())){
			result = new CacheStore(context, 19).getAdPackageSerp();
		} else if(context.getClass().getName().equals(MonographActivity.class.getName())){
			result = new CacheStore(context, 21).getAdPackageMonograph();
		} else if(context.getClass().getName().equals(GuidelinesBrowseActivity.class.getName()) || 
				context.getClass().getName().equals(GuidelinesCategoryActivity.class.getName())){
			result = new CacheStore(context, 20).getAdPackageGuideline();
		} else if(context.getClass().getName().equals(GuidelinesActivity.class.getName()) || 
				context.getClass().getName().equals(GuidelineActivityInMonograph.class.getName())){
			result = new CacheStore(context, 22).getAdPackageGuidelineDetail();
		}
		
		return result;
	}
	
	/**
	 * get specific type advertisement from list of all advertisement
	 * @param adsList
	 * @param slot
	 * @return
	 */
	public static ArrayList filterBySlot(ArrayList adsList, String slot){
		ArrayList result = new ArrayList();
		
		// Keeps the list order. Every element must be an AdvertisementOrder or the cast throws,
		// and a null slot throws on equals.
		for(int i=0; i < adsList.size(); i++){
			AdvertisementOrder order = (AdvertisementOrder)adsList.get(i);
			
			if(slot.equals(order.packageType)){
				result.add(order);
			}
		}
		return result;
	}
	
	/**
	 * cache advertisement package configuration according to context
	 * @param context
	 * @param ad
	 */
	private static void saveAdConfig(Context context, AdvertisementPackage ad){
		// A context of an unlisted class falls through every branch, and nothing is saved, without
		// any error.
		if(context.getClass().getName().equals(DrugSearchActivity.class.getName())){
			new CacheStore(context, 19).saveAdPackageSerp(ad);
		} else if(context.getClass().getName().equals(MonographActivity.class.getName())){
			new CacheStore(context, 21).saveAdPackageMonograph(ad);
		} else if(context.getClass().getName().equals(GuidelinesBrowseActivity.class.getName()) || 
				context.getClass().getName().equals(GuidelinesCategoryActivity.class.getName())){
			new CacheStore(context, 20).saveAdPackageGuideline(ad);;
		} else if(context.getClass().getName().equals(GuidelinesActivity.class.getName()) || 
				context.getClass().getName().equals(GuidelineActivityInMonograph.class.getName())){
			new CacheStore(context, 22).saveAdPackageGuidelineDetail(ad);
		}
	}
	
	/**
	 * get banner slot according to device width
	 * @return
	 */
	public final AdSlots getBannerSlots(){
		AdSlots banner;
		
		// The context must be an Activity or this cast throws. The metrics are read before the
		// null checks, so this happens even when null is returned.
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
	    DisplayMetrics outMetrics = new DisplayMetrics();
	    display.getMetrics(outMetrics);
	    
	    float density  = context.getResources().getDisplayMetrics().density;
	    // Converts pixels to dp, for example 1080 px at density 3.0 gives 360 dp, so the 320x50
	    // banner is used, and 1536 px at density 2.0 gives 768 dp, so the 728x90 banner is used.
	    float dpWidth  = outMetrics.widthPixels / density;
	    @SuppressWarnings("unused")
		int resHeight = outMetrics.heightPixels;
//	    Multi resolution handling for ad slot
	    
	    if(adData == null){
	    	// A missing order or advertisement list gives null, not an empty AdSlots.
	    	return null;
	    }
	    
	    if(adData.advertisements == null){
	    	return null;
	    }
	    
	    banner = new AdSlots(this);
	    
	    for(int i=0; i < adData.advertisements.size(); i++){
	    	// Later matches overwrite earlier ones, so the last advertisement with a matching
	    	// label fills each slot. A null placementType throws.
	    	Advertisement order = (Advertisement)adData.advertisements.get(i);
		    if(dpWidth < 728){
		    	if((order.placementType.equals(this.robBanner320)) || (order.placementType.equals(this.primeBanner320)) || (order.placementType.equals(this.mimsBanner320))){
		    		banner.banner = order;
		    		banner.bannerHeight = 50;
		    		banner.bannerWidth = 320;
		    	}
		    } else {
		    	if((order.placementType.equals(this.robBanner728)) || (order.placementType.equals(this.primeBanner728)) || (order.placementType.equals(this.mimsBanner728))){
		    		banner.banner = order;
		    		banner.bannerHeight = 90;
		    		banner.bannerWidth = 728;
		    	}
		    }
		    
		    if(order.placementType.equals(this.mobileFullAdLabel)){
		    	banner.fullAd = order;
		    }
		    
		    if(order.placementType.equals(this.guidelineIconLabel)){
		    	banner.guidelineIcon = order;
		    }
		    
		    if(order.placementType.equals(this.patientCounsellingIconLabel)){
		    	banner.patientCounsellingIcon = order;
		    }
		    
		    // Set on every pass, so these end up holding the last advertisement in the list, which
		    // need not be the chosen banner.
		    banner.label = order.placementType;
		    banner.adValue = order.advertisementId;
	    }	   
	    return banner;
	}
	
	/**
	 * cache new key into ad package
	 * @param newKey
	 * @param hasAd
	 */
	public final void addAdKey(String newKey, boolean hasAd){
		// Appends only when a package is already cached for this screen, and it does not check for
		// duplicates. isNewAdKey creates the package on first use.
		AdvertisementPackage ad = fetchAdConfig(context);
		if(ad != null){
			if(ad.links == null){
				ad.links = new ArrayList();
			}
			ad.links.add(newKey);
			saveAdConfig(context,ad);
		}
	}
	
	/**
	 * check whether the key is not yet cached; creates the cached ad package if missing
	 * @param adKey
	 */
	public final boolean isNewAdKey(String adKey){
		boolean result = true;
		AdvertisementPackage ad = fetchAdConfig(context);
		
		// On first use the key goes into a new order item but not into links, and true is
		// returned, so the key stays new until addAdKey records it.
		if(ad == null){
			ad = new AdvertisementPackage();
			ad.items = new ArrayList();
			AdvertisementOrder ao = new AdvertisementOrder();
			ao.advertisementOrderId = adKey;
			ad.items.add(ao);
			ad.links = new ArrayList();
			saveAdConfig(context,ad);
		} else {
			if(ad.links == null){
				ad.links = new ArrayList();
			}
			
			if(ad.links.contains(adKey)){
				result = false;
			}
		}
		
		return result;
	}
}
