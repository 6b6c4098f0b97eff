/*
 * Bridge object for page scripts: callJSONParameter receives a '|'-separated command from
 * JavaScript, picks a branch by the first token, and opens the matching screen or dialog, changes
 * a preference or shows a call dialog. The Map given to the constructor holds the current
 * monograph, which branches read by key or pass on whole as an intent extra. openMonographDialog
 * and openCompanyInformation are helpers shared by several branches. When the network checker
 * reports no connection nothing runs at all, and a command without '|' is only shown as a toast.
 */
package com.priratec.mimsconsult.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.mimsconsult.mims.com.R;

import com.priratec.analytics.AnalyticsTracker;
import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.CompanyInformationActivity;
import com.priratec.mimsconsult.DisplayWebPageActivity;
import com.priratec.mimsconsult.EmailActivity;
import com.priratec.mimsconsult.FloatingMonographMenuActivity;
import com.priratec.mimsconsult.GuidelineActivityInMonograph;
import com.priratec.mimsconsult.Html5WebViewActivity;
import com.priratec.mimsconsult.MonographDetailActivity;
import com.priratec.mimsconsult.MonographDetailDialogActivity;
import com.priratec.mimsconsult.MonographInfoActivity;
import com.priratec.mimsconsult.MonographInfoChooserActivity;
import com.priratec.mimsconsult.ShareType;
import com.priratec.mimsconsult.domain.AdvertisementOrder;
import com.priratec.mimsconsult.domain.AdsModels.AdManager;
import com.priratec.mimsconsult.domain.AdsModels.AdSlots;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WebAppInterfaceHandler {
	/*
	 * Scripts call callJSONParameter with a '|'-separated string whose
	 * first part selects the action, e.g.
	 * action_name + '|' + param + '|' + name_param
	 */
	
	
	private Context context;
	/**
	 * Monograph data from the caller; several branches cast it to HashMap for intent extras, so
	 * another Map type would throw ClassCastException there.
	 */
	private Map data;
	
	/**
	 * Each KEY_ value is matched against the first '|'-separated token in callJSONParameter to
	 * choose an action.
	 */
	public static final String KEY_COMPANY = "company"; 
	public static final String KEY_DESCRIPTION = "desc"; 
	public static final String KEY_LOCAL_PI = "localpi"; 
	public static final String KEY_MIMS_CLASS = "mimsclass"; 
	public static final String KEY_POISON_SCHEDULE = "poison_schedule"; 
	public static final String KEY_POISON_CLASS = "poison_class";
	public static final String KEY_POISON_URL = "poison_url";
	public static final String KEY_PACK_AND_PRICE = "packing_and_price";
	public static final String KEY_VIEW_IMAGE = "view_image";
	public static final String KEY_PREGNANCY_CAT = "pregnancy_category";
	public static final String KEY_PREGNANCY_UNFORMATTED = "pregnancy_unformatted";
	public static final String KEY_IMAGE = "image";
	public static final String KEY_NEWS = "news";
	public static final String KEY_MONOGRAPH_CHOOSER = "chooser";
	public static final String KEY_FEATURED_PRODUCT = "featured_product";
	public static final String KEY_DRUG = "drug";
	public static final String KEY_GUIDELINE = "guideline";
    public static final String KEY_PATIENT_COUNSELLING = "patient_counseling";
	public static final String KEY_OPEN_URL = "open_url";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_MORE = "more";
	public static final String KEY_PLAY_VIDEO = "play_video";
	/**
	 * Both the context and the monograph map are needed by almost every branch of
	 * callJSONParameter.
	 */
	public WebAppInterfaceHandler(Context c,Map data) {
        this.context = c;
        this.data = data;
    }

	/**
	 * Leaves context and data null, while callJSONParameter and GetNewsFontSize dereference
	 * context, so those need the two-argument constructor.
	 */
	public WebAppInterfaceHandler(View view) {
	}

	/**
	 * Opens the monograph detail dialog for one key and title only while the CacheStore says it
	 * has not been shown. The flag is saved as true before the launch, so later calls skip the
	 * dialog as long as the store returns that value.
	 */
	private void openMonographDialog(String key,String title){
		CacheStore store = new CacheStore(context, 44);
		if(!store.isMonographDetailDialogShown()){
			store.saveMonographDetailDialog(true);
			Intent intent = new Intent(context, MonographDetailDialogActivity.class);
			// The whole monograph map goes with the dialog, so the dialog can look up the given
			// key itself.
			intent.putExtra("MONOGRAPH", (HashMap)data);
			intent.putExtra("TITLE", title);
			intent.putExtra("KEY", key);
			context.startActivity(intent);
		}
		
	}
	
	/**
	 * Opens the company screen for a company name and role, with the drug name stripped of HTML
	 * markup through Html.fromHtml.
	 */
	private void openCompanyInformation(String npName,String type,String drugNpName){
		Intent intent = new Intent(context, CompanyInformationActivity.class);
		intent.putExtra("p_name", npName);
		intent.putExtra("type", type);
		intent.putExtra("drug_p_name", Html.fromHtml(drugNpName).toString());
		
		// Picks the label from type: "manufacturer" and "marketer" get their own strings, and
		// every other value, including unknown ones, gets the distributor label; a null type
		// throws NullPointerException.
		String display = "";
		if(type.equals("manufacturer"))
			display=context.getString(R.string.str_manufacturer);
		else if(type.equals("marketer"))
			display=context.getString(R.string.str_marketer);
		else
			display=context.getString(R.string.str_distributor);
		
		intent.putExtra("display_name", display);
		context.startActivity(intent);
	}

	/**
	 * Reads back the font size that the news command stores through AppPreferences.
	 */
	public int GetNewsFontSize (){
        AppPreferences prefs = new AppPreferences(context);
        return prefs.getFontSize();
    }

	@JavascriptInterface
	public void callJSONParameter(String param) throws UnsupportedEncodingException{
        // Offline, the method returns at once, so no command runs and no toast appears.
        com.handmark.pulltorefresh.library.internal.NetworkChecker service =
                new com.handmark.pulltorefresh.library.internal.NetworkChecker(context.getApplicationContext());
        if(!service.isConnected())
            return;
		String aString = param;
		// The caller's class name lets some branches finish the calling Activity after opening the
		// next screen.
		String callingContextClassName  = context.getClass().getName();
        if(aString.contains("|")){
            // The pipe is escaped because split takes a regex. Trailing empty parts are dropped,
            // e.g. "desc|key|" gives two parts. Each branch indexes the parts directly, so a
            // command with too few parts throws ArrayIndexOutOfBoundsException.
            String[] stringSplit = aString.split("\\|");
            if (stringSplit!=null && stringSplit.length > 0){
                String firstParameter = stringSplit[0];
                if(firstParameter.equals(KEY_COMPANY)){
                    // The drug name is the fifth part and the fourth part is ignored, e.g.
                    // "company|np|marketer|x|Drug" opens the marketer screen for np with drug name
                    // Drug.
                    if(stringSplit.length>=5){
                        openCompanyInformation(stringSplit[1], stringSplit[2],stringSplit[4]);
                    }else{
                        openCompanyInformation(stringSplit[1], stringSplit[2],"");
                    }

                }else if(firstParameter.equals(KEY_PREGNANCY_UNFORMATTED)){
                    // The dialog key is fixed here and the second part is only the title.
                    openMonographDialog("pregnancy_category_not_formatted_text", stringSplit[1]);


                }else if(firstParameter.equals(KEY_DESCRIPTION)){
                    String keyTitle = "";
                    // "desc|key" opens the dialog with an empty title, and "desc|key|Title" uses
                    // Title.
                    if(stringSplit.length==2){
                        keyTitle = "";
                    }else{
                        keyTitle = stringSplit[2];
                    }
                    openMonographDialog(stringSplit[1], keyTitle);


                }else if(firstParameter.equals(KEY_OPEN_URL)){
                    Intent intent = new Intent(context, DisplayWebPageActivity.class);
                    intent.putExtra("page_url", (String)stringSplit[1]);


                    // Without a display_name the page opens with an empty title, flagged as a new,
                    // separate task; with one, it opens in the current task with that title.
                    if(data.get("display_name")==null){
                        intent.putExtra("TITLE", "");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    }else{
                        String title=data.get("display_name").toString();
                        intent.putExtra("TITLE", title);
                    }
                    context.startActivity(intent);



                }else if(firstParameter.equals(KEY_POISON_SCHEDULE) || firstParameter.equals(KEY_POISON_CLASS)){
                    // For both poison commands the command token itself is the dialog key and the
                    // second part is the title.
                    openMonographDialog(stringSplit[0], stringSplit[1]);
                }

                else if(firstParameter.equals(KEY_PACK_AND_PRICE)){
                    // Only the packing and price entry goes into DATA, while the full monograph
                    // goes in MONOGRAPH. When the caller is already a MonographDetailActivity it
                    // is finished, so Back skips the replaced screen.
                    Map Datas = new HashMap();
                    Datas.put("packing_and_price",data.get("packing_and_price"));
                    Intent intent = new Intent(context, MonographDetailActivity.class);
                    intent.putExtra("DATA", (HashMap)Datas);
                    intent.putExtra("TITLE", stringSplit[1]);
                    intent.putExtra("TAG", stringSplit[0]);
                    intent.putExtra("MONOGRAPH", (HashMap)data);
                    context.startActivity(intent);
                    if(callingContextClassName.equals(MonographDetailActivity.class.getName())){
                        ((Activity)context).finish();
                    }


                }else if(firstParameter.equals(KEY_MIMS_CLASS)){
                    Map Datas = new HashMap();
                    // The value is read from "mimsclasses" but stored under "mimsclass" for the
                    // detail screen; the finish step works as in the packing branch.
                    Datas.put("mimsclass", data.get("mimsclasses"));
                    Intent intent = new Intent(context, MonographDetailActivity.class);
                    intent.putExtra("DATA", (HashMap)Datas);
                    intent.putExtra("TITLE", stringSplit[1]);
                    intent.putExtra("TAG", stringSplit[0]);
                    intent.putExtra("MONOGRAPH", (HashMap)data);
                    context.startActivity(intent);
                    if(callingContextClassName.equals(MonographDetailActivity.class.getName())){
                        ((Activity)context).finish();
                    }
                }

                else if(firstParameter.equals(KEY_PREGNANCY_CAT)){
                    // Pregnancy category uses the command token as the key and passes no title.
                    openMonographDialog(stringSplit[0], null);
                }

                else if(firstParameter.equals(KEY_NEWS)){
                    AppPreferences prefs = new AppPreferences(context);
                    // The second part must be an integer; anything else throws
                    // NumberFormatException out of this method, and the size is not saved.
                    prefs.saveFontSize(Integer.parseInt(stringSplit[1]));
                }

                else if (firstParameter.equals(KEY_MONOGRAPH_CHOOSER)){
                    Intent chooserIntent = new Intent(context, MonographInfoChooserActivity.class);

                    // Needs four parts; the second one is sent as both m_p_name and name.
                    chooserIntent.putExtra("m_p_name", (String)stringSplit[1]);
                    chooserIntent.putExtra("name", (String)stringSplit[1]);

                    chooserIntent.putExtra("type", stringSplit[2]);
                    chooserIntent.putExtra("p_brand_name",stringSplit[3]);

                    context.startActivity(chooserIntent);
                }else if(firstParameter.equals(KEY_FEATURED_PRODUCT)){
                    // Finds a brand whose manufacturer_display_name equals the third part, then a
                    // product in it whose p_name equals the second part. The break leaves only the
                    // inner loop, so a later brand with the same name can overwrite m. In a
                    // matching brand with no product match, m is its last product. With no
                    // matching brand m stays null, and a null display name throws
                    // NullPointerException.
                    String d_name= stringSplit[2];

                    Map m = null;
                    ArrayList a = (ArrayList) data.get("brands");
                    for (int i = 0; i < a.size();i++){
                        Map s = (Map)a.get(i);
                        if (((String)s.get("manufacturer_display_name")).equals(d_name)){
                            ArrayList gz =(ArrayList) s.get("products");
                            for (int j = 0; j <gz.size(); j++){
                                m = (Map)gz.get(j);
                                if(((String) m.get("p_name")).equals(stringSplit[1])){
                                    break;
                                }
                            }
                        }
                    }

                    // MONOGRAPH may be null here when the search above found no brand.
                    Intent intent = new Intent(context, MonographDetailActivity.class);
                    intent.putExtra("TITLE", stringSplit[1]);
                    intent.putExtra("TAG", stringSplit[0]);
                    intent.putExtra("MONOGRAPH", (HashMap)m);
                    intent.putExtra("COMPANY", stringSplit[2]);
                    context.startActivity(intent);


                }

                else if (firstParameter.equals(KEY_DRUG)){
                    NavigationHelper helper = new NavigationHelper();
                    // Needs five parts; parts two to five and a fixed source tag go to
                    // NavigationHelper. A company information or monograph info caller is then
                    // finished.
                    helper.openMonograph(context, stringSplit[1], stringSplit[2], stringSplit[3], stringSplit[4],"WebAppInterfaceHandler_Drug",false);
                    if(callingContextClassName.equals(CompanyInformationActivity.class.getName())){
                        ((Activity)context).finish();

                    }else if(callingContextClassName.equals(MonographInfoActivity.class.getName())){
                        ((Activity)context).finish();
                    }
                }

                else if(firstParameter.equals(KEY_IMAGE)) {
                    // Opens the image URL from the second part in a new task, with the third part
                    // as the title.
                    Intent intent = new Intent(context, DisplayWebPageActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("page_url", (String)stringSplit[1]);
                    intent.putExtra("TITLE", stringSplit[2]);
                    context.startActivity(intent);
                }
                else if(firstParameter.equals(KEY_VIEW_IMAGE)){
                    // Leaves picprice at the packing entry whose image equals the second part, or
                    // at the last entry when none match, and null when the list is empty. Each
                    // entry must have a non-null image, or toString throws.
                    HashMap picprice = null;
                    ArrayList prices = (ArrayList)data.get("packing_and_price");
                    for (int i = 0; i < prices.size(); i++){
                        picprice = (HashMap)prices.get(i);
                        String url = picprice.get("image").toString();
                        if(stringSplit[1].equals(url))
                            break;
                    }

                    Intent intent = new Intent(context, DisplayWebPageActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("page_url", (String)stringSplit[1]);
                    intent.putExtra("TITLE", stringSplit[2]);
                    intent.putExtra("packing_price", picprice);
                    intent.putExtra("mono_type", stringSplit[3]);
                    context.startActivity(intent);
                }else if(firstParameter.equals(KEY_GUIDELINE)){

                    // Builds a new AdvertisementOrder from each stored order map and keeps only
                    // those whose guideline icon zip path equals the third part. Those matches go
                    // with the guideline screen as ads_packages.
                    ArrayList packages = (ArrayList)data.get("advertisement_orders");
                    AdvertisementOrder ao = null;
                    ArrayList<AdvertisementOrder> aoList= new ArrayList<AdvertisementOrder>();
                    for (int i = 0; i < packages.size(); i++){
                        ao = new AdvertisementOrder().fromMap((HashMap)packages.get(i));
                        AdManager adman = new AdManager(context,ao);
                        AdSlots slots = adman.getBannerSlots();
                        if(slots.guidelineIcon != null){
                            if(slots.guidelineIcon.guidelinePathZip.equals(stringSplit[2]))
                                aoList.add(ao);
                        }
                    }
                    // The title is the decoded file name minus its last four characters, e.g.
                    // "docs/Guide%20One.zip" becomes "Guide One.zip" and then "Guide One". Without
                    // a '/' the whole decoded string is used, and a name shorter than four
                    // characters throws StringIndexOutOfBoundsException.
                    String fileName = stringSplit[2];
                    fileName = URLDecoder.decode(fileName,"UTF-8");
                    fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
                    CacheStore store = new CacheStore(context, 22);
                    // Clears the stored guideline ad package before the guideline screen opens;
                    // the patient counselling branch below does not do this.
                    store.saveAdPackageGuidelineDetail((AdvertisementPackage)null);
                    Intent intent = new Intent(context, GuidelineActivityInMonograph.class);
                    intent.putExtra("title", fileName.substring(0, fileName.length()-4));
                    intent.putExtra("link_zip", stringSplit[2]);
                    intent.putExtra("caller", "Monograph");
                    intent.putExtra("ads_packages",aoList);
                    // link_url is the fifth part when it exists and is not empty, otherwise an
                    // empty string.
                    if(stringSplit.length>=5){
                        if(!stringSplit[4].isEmpty()){
                            intent.putExtra("link_url", stringSplit[4]);
                        }else{
                            intent.putExtra("link_url", "");
                        }
                    }else{
                        intent.putExtra("link_url", "");
                    }
                    context.startActivity(intent);
                }else if(firstParameter.equals(KEY_PATIENT_COUNSELLING)){

                    // Same matching as the guideline branch, but against the patient counselling
                    // icon's zip path.
                    ArrayList packages = (ArrayList)data.get("advertisement_orders");
                    AdvertisementOrder ao = null;
                    ArrayList<AdvertisementOrder> aoList= new ArrayList<AdvertisementOrder>();
                    for (int i = 0; i < packages.size(); i++){
                        ao = new AdvertisementOrder().fromMap((HashMap)packages.get(i));
                        AdManager adman = new AdManager(context,ao);
                        AdSlots slots = adman.getBannerSlots();
                        if(slots.patientCounsellingIcon != null){
                            if(slots.patientCounsellingIcon.patientCounsellingPathZip.equals(stringSplit[2]))
                                aoList.add(ao);
                        }
                    }
                    String fileName = stringSplit[2];
                    fileName = URLDecoder.decode(fileName,"UTF-8");
                    fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
                    Intent intent = new Intent(context, GuidelineActivityInMonograph.class);
                    intent.putExtra("title", fileName.substring(0, fileName.length()-4));
                    intent.putExtra("link_zip", stringSplit[2]);
                    intent.putExtra("caller", "Monograph");
                    intent.putExtra("ads_packages",aoList);
                    // Only exactly five parts pass the fifth one on as link_url; more parts, like
                    // fewer, give an empty link_url.
                    if(stringSplit.length==5){
                        if(stringSplit[4]!=null && !stringSplit[4].isEmpty()){
                            intent.putExtra("link_url", stringSplit[4]);
                        }else{
                            intent.putExtra("link_url", "");
                        }
                    }else{
                        intent.putExtra("link_url", "");
                    }
                    context.startActivity(intent);
                }
                else if(firstParameter.equals(KEY_PHONE)){
                    NavigationHelper helper = new NavigationHelper();
                    // Hands the number in the second part to NavigationHelper's call dialog.
                    helper.showCallDialog(context,stringSplit[1]);
                }else if(firstParameter.equals(KEY_EMAIL)){
                    // Opens the company email screen addressed to the second part, with the third
                    // part as the name.
                    Intent emailIntent = new Intent(context,EmailActivity.class);
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Map sharer = new HashMap();
                    sharer.put("main_email", stringSplit[1]);
                    sharer.put("name", stringSplit[2]);
                    emailIntent.putExtra(EmailActivity.EXTRA_PARAMS, (HashMap<String, String>)sharer);
                    emailIntent.putExtra(EmailActivity.EXTRA_EMAIL_TYPE, ShareType.COMPANY);
                    context.startActivity(emailIntent);
                }else if(firstParameter.equals(KEY_PLAY_VIDEO)){
                    // Plays the video URL from the second part in an HTML5 web view, in a new
                    // task.
                    Intent intent = new Intent(context, Html5WebViewActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("url", stringSplit[1]);
                    context.startActivity(intent);
                }else if(firstParameter.equals(KEY_LOCAL_PI)){
                    // The zip comes from the monograph's local_pi_zip, not from the script, and a
                    // missing key throws NullPointerException. Only the title is taken from the
                    // third part, using the same file name steps as the guideline branch.
                    String zip  = data.get("local_pi_zip").toString();
                    String fileName = stringSplit[2];
                    fileName = URLDecoder.decode(fileName,"UTF-8");
                    fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
                    Intent intent = new Intent(context, GuidelineActivityInMonograph.class);
                    intent.putExtra("title", fileName.substring(0, fileName.length()-4));
                    intent.putExtra("link_zip", zip);
                    intent.putExtra("caller", "Monograph_Local_PI");
                    // Unlike the guideline branches, link_url is the fourth part here.
                    if(stringSplit.length>3){
                        if(!stringSplit[3].isEmpty()){
                            intent.putExtra("link_url", stringSplit[3]);
                        }else{
                            intent.putExtra("link_url", "");
                        }
                    }else{
                        intent.putExtra("link_url", "");
                    }

                    context.startActivity(intent);
                }else if(firstParameter.equals(KEY_MORE)){
                    // Shows the floating menu only while the store says it has not been shown for
                    // this product's p_name. The context must be a MonographInfoActivity, whose
                    // resource flags are copied into the menu intent, or the casts throw
                    // ClassCastException.
                    CacheStore store = new CacheStore(context, 43);
                    if(!store.isFloatingMenuShown(data.get("p_name").toString())){
                        Intent menuIntent = new Intent(context, FloatingMonographMenuActivity.class);
                        menuIntent.putExtra("isResourceClinicalExists", ((MonographInfoActivity)context).isResourceClinicalExists);
                        menuIntent.putExtra("isResourceNewsExists",((MonographInfoActivity)context).isResourceNewsExists);
                        menuIntent.putExtra("isResourceSpecialReportExists", ((MonographInfoActivity)context).isResourceSpecialReportExists);
                        menuIntent.putExtra("isResourceMultimediaExists", ((MonographInfoActivity)context).isResourceMultimediaExists);
                        menuIntent.putExtra("isDiseaseResourceExists",((MonographInfoActivity)context).isDiseaseResourceExists);
                        menuIntent.putExtra("isBrandResourceExists", ((MonographInfoActivity)context).isBrandResourceExists);
                        menuIntent.putExtra("brandId",data.get("brand_id").toString());

                        ArrayList manus = (ArrayList)data.get("manufacturers");
                        // Manufacturer, display_name and p_name extras are added only when there
                        // is at least one manufacturer, and only the first one is passed.
                        if(manus!=null && manus.size()>0){
                            menuIntent.putExtra("manufacturers", (Serializable)manus.get(0));
                            menuIntent.putExtra("display_name",(String)data.get("display_name"));
                            menuIntent.putExtra("p_name",(String)data.get("p_name"));
                        }
                        context.startActivity(menuIntent);
                        // The shown flag for this p_name is saved after the menu starts, and the
                        // tap is then sent to analytics with the product's display name.
                        store.saveFloatingMenu(true, data.get("p_name").toString());
                        AnalyticsTracker tracker = new AnalyticsTracker();
                        tracker.trackProperty(((MonographInfoActivity)context).getApplication(),
                                "Brand Resource Center",
                                "BRC Tap Clicked",(String)data.get("display_name"), PropKey.PROP_23, 2);
                    }
                }
            }
        }else{
            // A command without '|' is not treated as an action; the raw string is shown as a
            // short toast.
            Toast.makeText(context, aString, Toast.LENGTH_SHORT).show();
        }
	}
}
