/*
 * Keeps app data on the device in two stores: whole objects written with Java object streams into
 * private files, one fixed file name per kind of data, and per-item rows in a private SQLite
 * database. The database rows hold blobs produced by CacheHelper.toBytes and read back with
 * CacheHelper.fromBytes. Each database method gets its own handle from openDatabase, which also
 * creates any missing table, and closes that handle before returning. The mode given to the
 * constructor sets a cache type stamped on every row, so stores built with different modes share
 * tables but see separate rows. Item saves look for an existing row with the same key and cache
 * type, delete it, then insert, so saving again replaces the earlier row. Read errors are caught
 * and turned into null, a default flag or a shorter list, and the save methods are synchronized on
 * the instance.
 */
package com.priratec.mimsconsult.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Debug;
import android.util.Log;

import com.priratec.mimsconsult.PubListType;
import com.priratec.mimsconsult.ResourceType;
import com.priratec.mimsconsult.domain.MedicalEvent;
import com.priratec.mimsconsult.domain.Notification;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry2;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.MultimediaList;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Holds only the Context used for files and the database, plus the mode that picks the cache type.
 * It keeps no database handle open between calls, so every method starts from a fresh handle.
 */
public final class CacheStore {
	
	/**
	 * Source of the private files (openFileInput, openFileOutput, deleteFile) and of the database
	 * opened in openDatabase.
	 */
	private Context context;
	/**
	 * Only the values 3 and 4 change behaviour. They set the cache type written to and filtered on
	 * in every table, and mode 4 also reverses most list reads. Any other value acts as cache type
	 * 0.
	 */
	private int mode;

	public CacheStore(Context ctx, int mode) {
		this.context = ctx;
		this.mode = mode;
		// Opening and closing the database at once runs every CREATE TABLE IF NOT EXISTS, so later
		// queries find their tables even on a fresh install.
		openDatabase().close();
	}
	
	// Sqlite DB
	// Rows carry a cache type derived from the mode: 3 -> 2, 4 -> 1, otherwise 0.
	private SQLiteDatabase openDatabase(){
		// Every call reopens userdata.sqlite in MODE_PRIVATE and runs all the table statements
		// again. IF NOT EXISTS makes these repeats harmless, but it also leaves an existing table
		// unchanged, so editing a column list here has no effect on a device that already has that
		// table. Each caller owns the handle it gets back and must close it.
		String userdata = "userdata.sqlite";
		SQLiteDatabase db = context.openOrCreateDatabase(userdata, Context.MODE_PRIVATE, null);

		//drugs table
		db.execSQL("CREATE TABLE IF NOT EXISTS drugs (Name VARCHAR, Data BLOB, Type int(1));");

		//Calcs table
		db.execSQL("CREATE TABLE IF NOT EXISTS calcs (Name VARCHAR, Data BLOB, Type int(1));");

		//News table	
		db.execSQL("CREATE TABLE IF NOT EXISTS news_20140403 (ID VARCHAR, Title VARCHAR, Data BLOB, Type int(1));");

		//Videos table
		db.execSQL("CREATE TABLE IF NOT EXISTS videos_20150618 (Video_Id VARCHAR, Data BLOB, Type int(1));");
		
		//guidelines table
		db.execSQL("CREATE TABLE IF NOT EXISTS guidelines_20140526 (Name VARCHAR, Data BLOB, Type int(1));");
		
		//Industry highlights table
		db.execSQL("CREATE TABLE IF NOT EXISTS industry_highlights_20140403 (ID VARCHAR, Title VARCHAR, Data BLOB, Type int(1));");
		
		//Publication News table	
		db.execSQL("CREATE TABLE IF NOT EXISTS resource_news (ID VARCHAR, Title VARCHAR, Data BLOB, Type int(1));");
		
		//Publication Clinical table	
		db.execSQL("CREATE TABLE IF NOT EXISTS resource_clinical (ID VARCHAR, Title VARCHAR, Data BLOB, Type int(1));");
		
		//Publication Special Report table	
		db.execSQL("CREATE TABLE IF NOT EXISTS resource_special_report (ID VARCHAR, Title VARCHAR, Data BLOB, Type int(1));");
		//Publication Multimedia table	
		db.execSQL("CREATE TABLE IF NOT EXISTS resource_multimedia (ID VARCHAR, Title VARCHAR, Data BLOB, Type int(1));");
		
		//Publication Brand table	
		db.execSQL("CREATE TABLE IF NOT EXISTS resource_brand (ID VARCHAR, Title VARCHAR, Data BLOB, Type int(1));");
		
		//Publication Newsroom DRC Conference Highlight Multimedia table	
		db.execSQL("CREATE TABLE IF NOT EXISTS drcconference_highlight (ID VARCHAR, Title VARCHAR, Data BLOB, Type int(1));");
		
		//Conference Multimedia table	
		db.execSQL("CREATE TABLE IF NOT EXISTS conferences_20140409 (ID VARCHAR,Title VARCHAR, Data BLOB, Type int(1));");
		
		//Multimedia table	
		db.execSQL("CREATE TABLE IF NOT EXISTS multimedia (ID VARCHAR, Title VARCHAR, Data BLOG, Type int(1));");
		
		//Badge table
		db.execSQL("CREATE TABLE IF NOT EXISTS badge (Data BLOG, Type VARCHAR);");
			
		//Medical Events table	
		db.execSQL("CREATE TABLE IF NOT EXISTS medical_events_20140407 (ID VARCHAR, TITLE VARCHAR, Data BLOG, Type int(1));");
		
		//Disease Portal table
		db.execSQL("CREATE TABLE IF NOT EXISTS disease_portal (Name VARCHAR, TITLE VARCHAR, Data BLOG, Type int(1));");
		
		// Holds one isShown flag per menu name. saveFloatingMenu replaces the row and
		// isFloatingMenuShown reads it back.
		db.execSQL("CREATE TABLE IF NOT EXISTS floating_menu (Name VARCHAR, isShown int(1));");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS monograph_detail_dialog (Name VARCHAR, isShown int(1));");
		
		// The caller gets an open handle with every table in place.
		return db;
	}	

	// NEWS CME UTILS - UPDATE API
	public synchronized void saveApiVersion(HashMap map){
		// The map is serialized whole. MODE_PRIVATE replaces any earlier content of the file, so
		// only the latest map is kept. Any failure, such as an entry that is not serializable, is
		// caught and dropped without a log line.
		try{
			FileOutputStream fos = context.openFileOutput("CACHE_API_VERSION_FILE", Context.MODE_PRIVATE);
	    	ObjectOutputStream oos = new ObjectOutputStream(fos);	    	
	    	oos.writeObject(map);
	    	oos.close();
		}
		catch(Exception ex){
			
		}
	}

	public HashMap getApiVersion(){
	   	// openFileInput throws when the file does not exist rather than returning null. A missing
	   	// or unreadable file therefore ends in the catch and gives null, which callers must treat
	   	// as no saved version.
	   	try{
	   		HashMap data = null;
	   		FileInputStream fis = context.openFileInput("CACHE_API_VERSION_FILE");
	    	if (fis != null) {
	    		ObjectInputStream ois = new ObjectInputStream(fis);
	    		data = (HashMap) ois.readObject();
	    		ois.close();
	    	} else {
	    		data = null;
	    	}
	    	return data;
		} catch (Exception ex){
			return null;
		}
	}
	
	// NEWS CME UTILS - AD PACKAGE
	public synchronized void saveAdPackageSerp(AdvertisementPackage adPackage){
		// Each ad slot has its own file name. The search-result, guideline list, guideline detail
		// and monograph packages are therefore written and read separately and never overwrite
		// each other.
		try{
			FileOutputStream fos = context.openFileOutput("KEY_AD_PACKAGE_SERP_20140731", Context.MODE_PRIVATE);
	    	ObjectOutputStream oos = new ObjectOutputStream(fos);	    	
	    	oos.writeObject(adPackage);
	    	oos.close();
		}
		catch(Exception ex){
			
		}
	}
	
	/**
	 * Reads back what saveAdPackageSerp wrote, so the two file-name strings must stay identical. A
	 * class change that makes the old bytes unreadable also comes back as null.
	 */
	public AdvertisementPackage getAdPackageSerp(){
	   	try{
	   		AdvertisementPackage data = null;
	   		FileInputStream fis = context.openFileInput("KEY_AD_PACKAGE_SERP_20140731");
	    	if (fis != null) {
	    		ObjectInputStream ois = new ObjectInputStream(fis);
	    		data = (AdvertisementPackage) ois.readObject();
	    		ois.close();
	    	} else {
	    		data = null;
	    	}
	    	return data;
		} catch (Exception ex){
			return null;
		}
	}
	
	/**
	 * Same write pattern as the other ad slots, under the guideline list file name. A failed write
	 * leaves the previous file in place or no file at all.
	 */
	public synchronized void saveAdPackageGuideline(AdvertisementPackage adPackage){
		try{
			FileOutputStream fos = context.openFileOutput("KEY_AD_PACKAGE_GUIDELINE_LIST_20140704", Context.MODE_PRIVATE);
	    	ObjectOutputStream oos = new ObjectOutputStream(fos);	    	
	    	oos.writeObject(adPackage);
	    	oos.close();
		}
		catch(Exception ex){
			
		}
	}
	
	/**
	 * Returns null when nothing was saved yet or the stored package cannot be read back as an
	 * AdvertisementPackage.
	 */
	public AdvertisementPackage getAdPackageGuideline(){
	   	try{
	   		AdvertisementPackage data = null;
	   		FileInputStream fis = context.openFileInput("KEY_AD_PACKAGE_GUIDELINE_LIST_20140704");
	    	if (fis != null) {
	    		ObjectInputStream ois = new ObjectInputStream(fis);
	    		data = (AdvertisementPackage) ois.readObject();
	    		ois.close();
	    	} else {
	    		data = null;
	    	}
	    	return data;
		} catch (Exception ex){
			return null;
		}
	}
	
	public synchronized void saveAdPackageGuidelineDetail(AdvertisementPackage adPackage){
		try{
			FileOutputStream fos = context.openFileOutput("KEY_AD_PACKAGE_GUIDELINE_DETAIL_20140704", Context.MODE_PRIVATE);
	    	ObjectOutputStream oos = new ObjectOutputStream(fos);	    	
	    	oos.writeObject(adPackage);
	    	oos.close();
		}
		catch(Exception ex){
			boolean check = Debug.isDebuggerConnected();
		}
	}
	
	/**
	 * Reads the package saved by saveAdPackageGuidelineDetail. Any failure, including a missing
	 * file, gives null.
	 */
	public AdvertisementPackage getAdPackageGuidelineDetail(){
	   	try{
	   		AdvertisementPackage data = null;
	   		FileInputStream fis = context.openFileInput("KEY_AD_PACKAGE_GUIDELINE_DETAIL_20140704");
	    	if (fis != null) {
	    		ObjectInputStream ois = new ObjectInputStream(fis);
	    		data = (AdvertisementPackage) ois.readObject();
	    		ois.close();
	    	} else {
	    		data = null;
	    	}
	    	return data;
		} catch (Exception ex){
			return null;
		}
	}
	
	/**
	 * Stores the monograph ad package under its own file name, replacing any earlier one.
	 */
	public synchronized void saveAdPackageMonograph(AdvertisementPackage adPackage){
		try{
			FileOutputStream fos = context.openFileOutput("KEY_AD_PACKAGE_MONOGRAPH_20140704", Context.MODE_PRIVATE);
	    	ObjectOutputStream oos = new ObjectOutputStream(fos);	    	
	    	oos.writeObject(adPackage);
	    	oos.close();
		}
		catch(Exception ex){
			
		}
	}
	
	/**
	 * Returns null when the monograph package file is missing or unreadable.
	 */
	public AdvertisementPackage getAdPackageMonograph(){
	   	try{
	   		AdvertisementPackage data = null;
	   		FileInputStream fis = context.openFileInput("KEY_AD_PACKAGE_MONOGRAPH_20140704");
	    	if (fis != null) {
	    		ObjectInputStream ois = new ObjectInputStream(fis);
	    		data = (AdvertisementPackage) ois.readObject();
	    		ois.close();
	    	} else {
	    		data = null;
	    	}
	    	return data;
		} catch (Exception ex){
			return null;
		}
	}
	
	/**
	 * The list and every element in it must be serializable. Otherwise the whole write fails
	 * inside the catch and nothing is stored.
	 */
	public synchronized void saveAdsBannerList (ArrayList adsList){
		try{
			FileOutputStream fos = context.openFileOutput("KEY_ADS_BANNER_LIST", Context.MODE_PRIVATE);
	    	ObjectOutputStream oos = new ObjectOutputStream(fos);	    	
	    	oos.writeObject(adsList);
	    	oos.close();
		}
		catch(Exception ex){
			
		}
	}
	
	/**
	 * clearCachedFiles deletes this file name, so after a clear getDiseaseFocusList returns null
	 * until the next save.
	 */
	public synchronized void saveDiseaseFocusList (DataMap map){
		try{
			FileOutputStream fos = context.openFileOutput("KEY_DISEASE_FOCUS_LIST_20140409", Context.MODE_PRIVATE);
	    	ObjectOutputStream oos = new ObjectOutputStream(fos);	    	
	    	oos.writeObject(map);
	    	oos.close();
		}
		catch(Exception ex){
			
		}
	}
	
	/**
	 * A missing file or a DataMap that no longer deserializes both give null.
	 */
	public DataMap getDiseaseFocusList(){
	   	try{
	   		DataMap data = null;
	   		FileInputStream fis = context.openFileInput("KEY_DISEASE_FOCUS_LIST_20140409");
	    	if (fis != null) {
	    		ObjectInputStream ois = new ObjectInputStream(fis);
	    		data = (DataMap) ois.readObject();
	    		ois.close();
	    	} else {
	    		data = null;
	    	}
	    	return data;
		} catch (Exception ex){
			return null;
		}
	}
	
	// NEWS CME UTILS - NEWS LIST
	public synchronized void saveNewsList (SavedItem savedItem, ResourceType type){
		// Only NEWS_CME and INDUSTRY_HIGHLIGHT map to a file. For any other type fos stays null,
		// creating the ObjectOutputStream throws, and the catch drops the save without a trace.
		try{
			FileOutputStream fos = null;
			if(type == ResourceType.NEWS_CME){
				fos = context.openFileOutput("KEY_NEWS_LIST_NEW", Context.MODE_PRIVATE);
			}		
			else if(type == ResourceType.INDUSTRY_HIGHLIGHT){
				fos = context.openFileOutput("KEY_INDUSTRY_HIGHLIGHT_LIST", Context.MODE_PRIVATE);
			}		
			
	    	ObjectOutputStream oos = new ObjectOutputStream(fos);	    	
	    	oos.writeObject(savedItem);
	    	oos.close();
		}
		catch(Exception ex){
			
		}
	}

	/**
	 * Reads every row in the table for this type that carries this store's cache type, turning
	 * each blob back into a map. Unlike saveNewsList, this works on the database and covers seven
	 * types. Any other type leaves cursor null, and the moveToFirst call then throws
	 * NullPointerException.
	 */
	public ArrayList<HashMap<String, String>> getNewsItems(ResourceType type){

		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();

		SQLiteDatabase db = openDatabase();
		
		int cacheType = 0;
		if(mode == 3){
		    cacheType = 2;
		}else if(mode == 4){
		    cacheType = 1;
		}

		Cursor cursor = null;
		if(type == ResourceType.NEWS_CME){
			// ORDER BY is added only for cache type 2, which gives for example "Select data from
			// news_20140403 where Type=2 order by Title". Cache types 0 and 1 get rows in whatever
			// order SQLite returns them.
			cursor = db.rawQuery(String.format("Select data from news_20140403 where Type=%d"+(cacheType == 2 ? " order by Title":""), cacheType), null);
		}					
		else if(type == ResourceType.INDUSTRY_HIGHLIGHT){
			cursor = db.rawQuery(String.format("Select data from industry_highlights_20140403 where Type=%d"+(cacheType == 2 ? " order by Title":""), cacheType), null);
		}				
		else if (type == ResourceType.RESOURCE_NEWS){
			cursor = db.rawQuery(String.format("Select data from resource_news where Type=%d"+(cacheType == 2 ? " order by Title":""), cacheType), null);
		}
		else if (type == ResourceType.RESOURCE_CLINICAL){
			cursor = db.rawQuery(String.format("Select data from resource_clinical where Type=%d"+(cacheType == 2 ? " order by Title":""), cacheType), null);
		}
		else if(type == ResourceType.RESOURCE_SPECIAL_REPORT){
			cursor = db.rawQuery(String.format("Select data from resource_special_report where Type=%d"+(cacheType == 2 ? " order by Title":""), cacheType), null);
		}
		else if(type == ResourceType.RESOURCE_MULTIMEDIA){
			cursor = db.rawQuery(String.format("Select data from resource_multimedia where Type=%d"+(cacheType == 2 ? " order by Title":""), cacheType), null);
		}
		else if(type == ResourceType.RESOURCE_BRAND){
			cursor = db.rawQuery(String.format("Select data from resource_brand where Type=%d"+(cacheType == 2 ? " order by Title":""), cacheType), null);
		}
		
		if (cursor.moveToFirst()) {
			do {
				byte[] data = cursor.getBlob(0);
				HashMap<String, String> map = null;
				try {
					// A row whose blob CacheHelper.fromBytes cannot turn back into a map is logged and
					// skipped, so the list can be shorter than the row count.
					map = (HashMap<String, String>) (com.github.clans.fab.CacheHelper.fromBytes(data));
					items.add(map);
				} catch (Exception e) {
					map = null;
					Log.e("--Cache Log--", "Failed to deserialize news object");
				}
			} while (cursor.moveToNext());
		}

		// The cursor and the handle are both closed before any reordering, so the returned list no
		// longer depends on the database.
		cursor.close();
		db.close();	
        
		// Mode 4, which is cache type 1, reverses the cursor order. Rows read as A, B, C come back
		// as C, B, A.
		if(mode == 4){
			ArrayList<HashMap<String, String>> reverses = new ArrayList<HashMap<String, String>>();
			for (int i = items.size() - 1; i >= 0; i--){
				reverses.add(items.get(i));
			}

			return reverses;
		}

		return items;
	}
	
	/**
	 * Reads the file that saveNewsList wrote for the same type. Other types leave fis null and
	 * return null without opening a file. A missing file throws in openFileInput and also returns
	 * null.
	 */
	public SavedItem getNewsList(ResourceType type){
	   	try{	   	
	   		FileInputStream fis = null;
			if(type == ResourceType.NEWS_CME){
				fis = context.openFileInput("KEY_NEWS_LIST_NEW");
			}		
			else if(type == ResourceType.INDUSTRY_HIGHLIGHT){
				fis = context.openFileInput("KEY_INDUSTRY_HIGHLIGHT_LIST");
			}	
			
	   		SavedItem savedItem = null;
	    	if (fis != null) {
	    		ObjectInputStream ois = new ObjectInputStream(fis);
	    		savedItem = (SavedItem) ois.readObject();
	    		ois.close();
	    	} else {
	    		savedItem = null;
	    	}
	    	return savedItem;
		} catch (Exception ex){
			String data = String.format("file cache (NEWS LIST) %s not found.", type.toString());
			
			return null;
		}
	}
	
	/**
	 * The list replaces the whole file, so saving a shorter list drops the earlier entries.
	 * getVimeos reads it back.
	 */
	public synchronized void saveVimeos(List data) {
		try {
			FileOutputStream fos = context.openFileOutput("KEY_VIMEOS",
					Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(data);
			oos.close();
		} catch (Exception e) {

		}
	}
	
	/**
	 * Same whole-file replacement as saveVimeos, under its own file name, so the two lists never
	 * mix.
	 */
	public synchronized void saveAmazons(List data) {
		try {
			FileOutputStream fos = context.openFileOutput("KEY_AMAZONS",
					Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(data);
			oos.close();
		} catch (Exception e) {

		}
	}
	
	/**
	 * Any read error, including a missing file or an element class that changed, returns null
	 * rather than an empty list.
	 */
	public List getVimeos(){
	   	try{
	   		List data = null;
	   		FileInputStream fis = context.openFileInput("KEY_VIMEOS");
	    	if (fis != null) {
	    		ObjectInputStream ois = new ObjectInputStream(fis);
	    		data = (List) ois.readObject();
	    		ois.close();
	    	} else {
	    		data = null;
	    	}
	    	return data;
		} catch (Exception ex){
			return null;
		}
	}
	
	/**
	 * Mirrors getVimeos for the second list. Null means nothing usable is stored.
	 */
	public List getAmazons() {
		try {
			List data = null;
			FileInputStream fis = context.openFileInput("KEY_AMAZONS");
			if (fis != null) {
				ObjectInputStream ois = new ObjectInputStream(fis);
				data = (List) ois.readObject();
				ois.close();
			} else {
				data = null;
			}
			return data;
		} catch (Exception ex) {
			return null;
		}
	}
	
	// NEWS CME UTILS - FLAG LAUNCH
	public synchronized boolean getFlagLaunch(){
	   	// Unlike the other flag readers, failure here gives true. With no file yet the flag reads
	   	// true. Once saveFlagLaunch has written its value, the stored false is returned. The
	   	// reader uses readBoolean, so it must stay paired with the writeBoolean call on the save
	   	// side.
	   	boolean flag = false;
	   	try{
	   		FileInputStream fis = context.openFileInput("KEY_FLAG_LAUNCH");
	    	if (fis != null) {
	    		ObjectInputStream ois = new ObjectInputStream(fis);
	    		flag = ois.readBoolean();
	    		ois.close();
	    	} 
		} catch (Exception ex){
			String data = String.format("file cache (FLAG LAUNCH) %s not found.", flag);
									
			flag = true;
				
		}	
	   	return flag;
	}
	
	// NOTIFICATION
	public synchronized Notification getNotification(){
	   	// Returns null when the file is missing or cannot be read as a Notification.
	   	Notification objNotification = null;
	   	try{
	   		FileInputStream fis = context.openFileInput("KEY_NOTIFICATION");
	    	if (fis != null) {
	    		ObjectInputStream ois = new ObjectInputStream(fis);
	    		objNotification = (Notification) ois.readObject();
	    		ois.close();
	    	} else {
	    		objNotification = null;
	    	}
		} catch (Exception ex){
			String data = String.format("file cache (FLAG NOTIFICATION) %s not found.", objNotification);
		}
	   	
		return objNotification;
	}
	
	// The stored flag is always false, whatever is passed in.
	public synchronized void saveFlagLaunch(boolean flag){
		try{
			// Once this file exists, getFlagLaunch stops taking its fallback path and reads the
			// stored value instead.
			FileOutputStream fos = context.openFileOutput("KEY_FLAG_LAUNCH", Context.MODE_PRIVATE);
	    	ObjectOutputStream oos = new ObjectOutputStream(fos);	    	
	    	oos.writeBoolean(false);
	    	oos.close();
		}
		catch(Exception e){
			
		}  		
	}
	
	// NEWS CME UTILS - FLAG FLOATING MENU
	public  boolean isFloatingMenuShown(String menu_name){
				
		// menu_name must not be null, because replace is called on it. Single quotes are doubled
		// before formatting, so a name like O'Neil becomes 'O''Neil' inside the query. With no row
		// the result is false. If several rows match, the last one read decides.
		SQLiteDatabase db = openDatabase();		    		
		Cursor cursor = db.rawQuery(String.format("Select isShown from floating_menu where Name='%s'", menu_name.replace("'","''")), null);
		boolean isShown = false;	
		if(cursor.moveToFirst()){			
			do{
				isShown = Integer.valueOf(cursor.getInt(0)) == 1;
			}while(cursor.moveToNext());
		}
		
		cursor.close();
		db.close();
		
		return isShown;
	}
	
	/**
	 * Opens one handle for the final insert and a second for the existence check, and closes the
	 * second before deleteFloatingMenu opens a third. deleteFloatingMenu is synchronized on the
	 * same instance, and Java monitors can be re-entered by the same thread, so the nested call
	 * does not block.
	 */
	public synchronized void saveFloatingMenu(boolean showMenu, String menu_name){

		SQLiteDatabase db = openDatabase();		    
	    SQLiteDatabase db2 = openDatabase();
	    
	    Cursor cursor = db2.rawQuery(String.format("Select * from floating_menu where Name='%s'", menu_name.replace("'","''")), null);
		boolean scannedBefore = cursor.moveToFirst();
		cursor.close();
		db2.close();
		
		// Deleting before the insert leaves one row per name, so isFloatingMenuShown sees the
		// latest value.
		if(scannedBefore){
			deleteFloatingMenu(menu_name);
		}

		ContentValues values = new ContentValues();
		values.put("Name", menu_name);
		// true is stored as 1 and false as 0, which matches the == 1 test in isFloatingMenuShown.
		int isShownInt = 0;
		if(showMenu) isShownInt = 1;
		values.put("isShown", isShownInt);
		
		db.insert("floating_menu", null, values);
		db.close();
	}
	
	/**
	 * Removes every row with this name, running the delete only when the select finds at least one
	 * row.
	 */
	private synchronized void deleteFloatingMenu(String menu_name){
		
		SQLiteDatabase db = openDatabase();
	    
	    Cursor cursor = db.rawQuery(String.format("Select * from floating_menu where  Name='%s'", menu_name.replace("'","''")), null);
		
		if(cursor.moveToFirst()){						
			db.execSQL(String.format("Delete from floating_menu where  Name='%s'", menu_name.replace("'","''")));
		}
				
		cursor.close();
		db.close();
	}
	
	// NEWS CME UTILS - MONOGRAPH DETAIL DIALOG
	public  boolean isMonographDetailDialogShown(){
	   	// Reads a boxed Boolean with readObject, which matches saveMonographDetailDialog writing
	   	// the value with writeObject. The other flag readers use readBoolean and expect the
	   	// primitive form, so the two styles must not be mixed for one file. A missing or
	   	// unreadable file gives false.
	   	boolean flag = false;
	   	try{
	   		FileInputStream fis = context.openFileInput("KEY_SHOW_MONOGRAPH_DETAIL_DIALOG");
	    	if (fis != null) {
	    		ObjectInputStream ois = new ObjectInputStream(fis);
	    		flag = (Boolean) ois.readObject();
	    		ois.close();
	    	} else {
	    		flag = false;
	    	}
		} catch (Exception ex){				
		}	
	   	return flag;
	}
	
	public synchronized void saveMonographDetailDialog(boolean showMenu){
		try{
			FileOutputStream fos = context.openFileOutput("KEY_SHOW_MONOGRAPH_DETAIL_DIALOG", Context.MODE_PRIVATE);
	    	ObjectOutputStream oos = new ObjectOutputStream(fos);	    	
	    	// writeObject autoboxes showMenu to a Boolean, so the file holds an object rather than
	    	// a primitive boolean.
	    	oos.writeObject(showMenu);
	    	oos.close();
		}
		catch(Exception e){
			
		}  		
	}
	
	// NEWS CME UTILS - COACHMARK OVERLAY
	public synchronized boolean getCoachmarkOverlay(){
	   	// Returns false until saveCoachmarkOverlay has written its file, and true after that.
	   	// clearCachedFiles does not delete this file name, so the value lasts across cache clears.
	   	boolean flag = false;
	   	try{
	   		FileInputStream fis = context.openFileInput("KEY_COACHMARK_OVERLAY");
	    	if (fis != null) {
	    		ObjectInputStream ois = new ObjectInputStream(fis);
	    		flag = ois.readBoolean();
	    		ois.close();
	    	} 
		} catch (Exception ex){
			String data = String.format("file cache (FLAG LAUNCH) %s not found.", flag);
		}	
	   	return flag;
	}
	
	// The stored flag is always true, whatever is passed in.
	public synchronized void saveCoachmarkOverlay(boolean flag){
		try{
			FileOutputStream fos = context.openFileOutput("KEY_COACHMARK_OVERLAY", Context.MODE_PRIVATE);
	    	ObjectOutputStream oos = new ObjectOutputStream(fos);	    	
	    	oos.writeBoolean(true);
	    	oos.close();
		}
		catch(Exception e){
			
		}  		
	}
	
	// NEWS CME UTILS - OVERLAY 1 OR FLAG OVERLAY
	public synchronized boolean getFlagOverlay(){
	   	// Unlike the launch and coachmark flags, this one stores and returns the value passed to
	   	// saveFlagOverlay. With no file it reads false.
	   	boolean flag = false;
	   	try{
	   		FileInputStream fis = context.openFileInput("KEY_FLAG_OVERLAY");
	    	if (fis != null) {
	    		ObjectInputStream ois = new ObjectInputStream(fis);
	    		flag = ois.readBoolean();
	    		ois.close();
	    	} 
		} catch (Exception ex){
			String data = String.format("file cache (FLAG LAUNCH) %s not found.", flag);
		}	
	   	return flag;
	}
	
	
	public synchronized void saveFlagOverlay(boolean flag){
		try{
			FileOutputStream fos = context.openFileOutput("KEY_FLAG_OVERLAY", Context.MODE_PRIVATE);
	    	ObjectOutputStream oos = new ObjectOutputStream(fos);	    	
	    	oos.writeBoolean(flag);
	    	oos.close();
		}
		catch(Exception e){
			
		}  		
	}
	
	/**
	 * The whole Calendar object is serialized, so getAppLaunchTime gets back a Calendar rather
	 * than a bare timestamp.
	 */
	public synchronized void saveAppLaunchTime(Calendar time){
		try{
			FileOutputStream fos = context.openFileOutput("KEY_APP_LAUNCH_TIME", Context.MODE_PRIVATE);
	    	ObjectOutputStream oos = new ObjectOutputStream(fos);	    	
	    	oos.writeObject(time);
	    	oos.close();
		}
		catch(Exception e){
			
		}  		
	}
	
	/**
	 * Returns null when no time has been saved or the file cannot be read, so callers must allow
	 * for a missing stored time.
	 */
	public Calendar getAppLaunchTime(){
		Calendar calendar = null;		
		try {
			FileInputStream fis = context.openFileInput("KEY_APP_LAUNCH_TIME");
			if (fis != null) {
				ObjectInputStream ois = new ObjectInputStream(fis);
				calendar = (Calendar) ois.readObject();
				ois.close();
			} else {
				calendar = null;
			}
		} catch (Exception ex) {
		}
		return calendar;
	}
	
	public synchronized void clearShowAdsFlag(){		
		// deleteFile returns false without throwing when the file is absent, and that result is
		// ignored here.
		context.deleteFile("KEY_SHOW_ADS_1_HOUR");
	}
	
	/**
	 * Removes the serialized list files listed below, so their getters return null until something
	 * saves them again. Deleting KEY_SHOW_MONOGRAPH_DETAIL_DIALOG resets
	 * isMonographDetailDialogShown to false. Database rows, ad packages, drug search and content
	 * files, and the launch, overlay and coachmark flags are left in place.
	 */
	public void clearCachedFiles(){
		context.deleteFile("KEY_NEWS_LIST_NEW");
		context.deleteFile("KEY_INDUSTRY_HIGHLIGHT_LIST");
		context.deleteFile("KEY_CONFERENCE_LIST_20141203");
		context.deleteFile("KEY_DISEASE_FOCUS_LIST_20140409");
		context.deleteFile("KEY_GUIDELINE_LIST");
		context.deleteFile("KEY_EVENT_LIST");		
		context.deleteFile("KEY_PUB_NEWS_LIST");
		context.deleteFile("KEY_PUB_SPECIAL_REPORT_LIST");
		context.deleteFile("KEY_PUB_RESOURCE_NEWS");
		context.deleteFile("KEY_PUB_RESOURCE_CLINICAL");
		context.deleteFile("KEY_PUB_RESOURCE_SPECIAL_REPORT");
		context.deleteFile("KEY_DRCCONFERENCE_HIGHLIGHT_LIST");
		context.deleteFile("KEY_RESOURCE_MULTIMEDIA");
		context.deleteFile("KEY_PUB_RESOURCE_BRAND");
		context.deleteFile("KEY_DISEASE_RESOURCE_JSON");
		context.deleteFile("KEY_RESOURCE_GUIDELINE_REFERENCE");
		context.deleteFile("KEY_PUB_DRCCONFERENCE_HIGHLIGHT_SUBLIST");
		context.deleteFile("KEY_PUB_CONFERENCE_SUBLIST");
		context.deleteFile("KEY_MULTIMEDIA");
		// The floating-menu flags read by isFloatingMenuShown are rows in the floating_menu table,
		// and deleting this file does not touch them.
		context.deleteFile("KEY_SHOW_FLOATING_MENU");
		context.deleteFile("KEY_SHOW_MONOGRAPH_DETAIL_DIALOG");
	}

	/**
	 * Stores the list as given. getGuidelineList returns it untyped, so callers cast the elements
	 * themselves.
	 */
	public synchronized void saveGuidelineList(ArrayList posts){
		try{
			FileOutputStream fos = context.openFileOutput("KEY_GUIDELINE_LIST", Context.MODE_PRIVATE);
	    	ObjectOutputStream oos = new ObjectOutputStream(fos);	    	
	    	oos.writeObject(posts);
	    	oos.close();
		}
		catch(Exception ex){
			
		}
	}

	public ArrayList getGuidelineList(){
	   	try{
	   		ArrayList data = null;
	   		FileInputStream fis = context.openFileInput("KEY_GUIDELINE_LIST");
	    	if (fis != null) {
	    		ObjectInputStream ois = new ObjectInputStream(fis);
	    		data = (ArrayList) ois.readObject();
	    		ois.close();
	    	} else {
	    		data = null;
	    	}
	    	return data;
		} catch (Exception ex){
			return null;
		}
	}
	
	/**
	 * Replaces the whole reference list. clearCachedFiles deletes this file name too.
	 */
	public synchronized void saveGuidelineReferences(ArrayList data){
		try{
			FileOutputStream fos = context.openFileOutput("KEY_RESOURCE_GUIDELINE_REFERENCE", Context.MODE_PRIVATE);
	    	ObjectOutputStream oos = new ObjectOutputStream(fos);	    	
	    	oos.writeObject(data);
	    	oos.close();
		}
		catch(Exception ex){
			
		}
	}

	/**
	 * The cast to a list of string maps is unchecked because Java erases generics. An element of
	 * the wrong type only fails later, where the caller uses it.
	 */
	public ArrayList getGuidelineReferences(){
	   	try{
	   		ArrayList<HashMap<String, String>> data = null;
	   		FileInputStream fis = context.openFileInput("KEY_RESOURCE_GUIDELINE_REFERENCE");
	    	if (fis != null) {
	    		ObjectInputStream ois = new ObjectInputStream(fis);
	    		data = (ArrayList<HashMap<String, String>>) ois.readObject();
	    		ois.close();
	    	} else {
	    		data = null;
	    	}
	    	return data;
		} catch (Exception ex){
			return null;
		}
	}
	
	/**
	 * Each of the ten types handled maps to its own file name. INDUSTRY_HIGHLIGHT is written to
	 * KEY_PUB_SPECIAL_REPORT_LIST, and getPubNewsList uses the same mapping, so the pair agrees.
	 * Any other type leaves fos null, and the catch drops the write.
	 */
	public synchronized void savePubNewsList (CacheEntry2 cacheEntry, ResourceType type){
		try{
			FileOutputStream fos = null;
			if(type == ResourceType.NEWS_CME){
				fos = context.openFileOutput("KEY_PUB_NEWS_LIST", Context.MODE_PRIVATE);
			}		
			else if(type == ResourceType.INDUSTRY_HIGHLIGHT){
				fos = context.openFileOutput("KEY_PUB_SPECIAL_REPORT_LIST", Context.MODE_PRIVATE);
			}		
			else if(type == ResourceType.RESOURCE_NEWS){
				fos = context.openFileOutput("KEY_PUB_RESOURCE_NEWS", Context.MODE_PRIVATE);
			}	
			else if(type == ResourceType.RESOURCE_CLINICAL){
				fos = context.openFileOutput("KEY_PUB_RESOURCE_CLINICAL", Context.MODE_PRIVATE);
			}	
			else if(type == ResourceType.RESOURCE_SPECIAL_REPORT){
				fos = context.openFileOutput("KEY_PUB_RESOURCE_SPECIAL_REPORT", Context.MODE_PRIVATE);
			}	
			else if(type == ResourceType.RESOURCE_MULTIMEDIA){
				fos = context.openFileOutput("KEY_RESOURCE_MULTIMEDIA", Context.MODE_PRIVATE);
			}	
			else if(type == ResourceType.RESOURCE_BRAND){
				fos = context.openFileOutput("KEY_PUB_RESOURCE_BRAND", Context.MODE_PRIVATE);
			}	else if(type == ResourceType.DRCCONFERENCE_HIGHLIGHT_SUB_LIST){
				fos = context.openFileOutput("KEY_PUB_DRCCONFERENCE_HIGHLIGHT_SUBLIST", Context.MODE_PRIVATE);
			}	else if(type == ResourceType.PUB_CONFERENCE_SUBLIST){
				fos = context.openFileOutput("KEY_PUB_CONFERENCE_SUBLIST", Context.MODE_PRIVATE);
			} else if(type == ResourceType.MULTIMEDIA){
				fos = context.openFileOutput("KEY_MULTIMEDIA", Context.MODE_PRIVATE);
			}
			
	    	ObjectOutputStream oos = new ObjectOutputStream(fos);	    	
	    	oos.writeObject(cacheEntry);
	    	oos.close();
		}
		catch(Exception ex){
			
		}
	}
	
	/**
	 * Uses KEY_MULTIMEDIA_LIST, a separate file from the KEY_MULTIMEDIA file that savePubNewsList
	 * writes for MULTIMEDIA. clearCachedFiles deletes only the second.
	 */
	public synchronized void saveMultimediaList(MultimediaList cacheEntry) {
		try {		
			String cacheFileKey = "KEY_MULTIMEDIA_LIST";

			FileOutputStream fos = context.openFileOutput(cacheFileKey,
					Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(cacheEntry);
			oos.close();
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Returns null when the list file is missing or no longer reads back as a MultimediaList.
	 */
	public MultimediaList getMultimediaList() {
		try {
			String cacheFileKey = "";
			MultimediaList cacheEntry = null;
			cacheFileKey = "KEY_MULTIMEDIA_LIST";
			
			FileInputStream fis = context.openFileInput(cacheFileKey);
			if (fis != null) {
				ObjectInputStream ois = new ObjectInputStream(fis);
				cacheEntry = (MultimediaList) ois
						.readObject();
				ois.close();
			} else {
				cacheEntry = null;
			}
			return cacheEntry;
		} catch (Exception ex) {			
			return null;
		}
	}
	
	/**
	 * Mirrors the type-to-file mapping in savePubNewsList. A type outside that mapping leaves fis
	 * null and returns null without opening a file.
	 */
	public CacheEntry2 getPubNewsList(ResourceType type){
	   	try{
	   		FileInputStream fis = null;
			if(type == ResourceType.NEWS_CME){
				fis = context.openFileInput("KEY_PUB_NEWS_LIST");
			}		
			else if(type == ResourceType.INDUSTRY_HIGHLIGHT){
				fis = context.openFileInput("KEY_PUB_SPECIAL_REPORT_LIST");
			}		
			else if(type == ResourceType.RESOURCE_NEWS){
				fis = context.openFileInput("KEY_PUB_RESOURCE_NEWS");
			}	
			else if(type == ResourceType.RESOURCE_CLINICAL){
				fis = context.openFileInput("KEY_PUB_RESOURCE_CLINICAL");
			}	
			else if(type == ResourceType.RESOURCE_SPECIAL_REPORT){
				fis = context.openFileInput("KEY_PUB_RESOURCE_SPECIAL_REPORT");
			}	
			else if(type == ResourceType.RESOURCE_MULTIMEDIA){
				fis = context.openFileInput("KEY_RESOURCE_MULTIMEDIA");
			}	
			else if(type == ResourceType.RESOURCE_BRAND){
				fis = context.openFileInput("KEY_PUB_RESOURCE_BRAND");
			} else if(type == ResourceType.DRCCONFERENCE_HIGHLIGHT_SUB_LIST){
				fis = context.openFileInput("KEY_PUB_DRCCONFERENCE_HIGHLIGHT_SUBLIST");
			} else if(type == ResourceType.PUB_CONFERENCE_SUBLIST){
				fis = context.openFileInput("KEY_PUB_CONFERENCE_SUBLIST");
			} else if(type == ResourceType.MULTIMEDIA){
				fis = context.openFileInput("KEY_MULTIMEDIA");
			}
	   		
	   		CacheEntry2 data = null;
	    	if (fis != null) {
	    		ObjectInputStream ois = new ObjectInputStream(fis);
	    		data = (CacheEntry2) ois.readObject();
	    		ois.close();
	    	} else {
	    		data = null;
	    	}
	    	return data;
		} catch (Exception ex){
			String data = String.format("file cache (PUB NEWS LIST) %s not found.", type.toString());
			return null;
		}
	}
	
	/**
	 * Reads the whole list on every call, and a missing or unreadable file counts as nobody shown.
	 * contains compares with String.equals, so names are case-sensitive.
	 */
	public boolean isShownUser(String shownUserName){
		
		ArrayList<String> shownUsers = readShownUsers();
			
		if(shownUsers!=null && shownUsers.size()>0
				&& shownUsers.contains(shownUserName)){
			return true;
		}
		return false;
	}
	

	/**
	 * Returns early for a name already present, then reads the list again, appends the name and
	 * rewrites the file. For example, a stored list a, b becomes a, b, c after adding c, while
	 * adding a writes nothing. If the read fails, a new one-element list replaces the file and the
	 * earlier names are lost.
	 */
	public synchronized void addShownUser(String shownUserName){
		if(isShownUser(shownUserName)){
			return;
		}
				
		ArrayList <String> shownUsers;
				
		//Read current data
		shownUsers = readShownUsers();
		
		if(shownUsers!=null){
			shownUsers.add(shownUserName);
		}
		else{
			shownUsers = new ArrayList<String>();
			shownUsers.add(shownUserName);
		}

		try	{	
			FileOutputStream fos = context.openFileOutput(KEY_USERS_SHOWN_TC_FILE, Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(shownUsers);
			oos.close();		
		}
		catch(Exception ex){
			
		}
	}
	
	/**
	 * Returns null on any failure, including a missing file, so callers must check for null before
	 * using the list.
	 */
	private ArrayList readShownUsers(){
		
		ArrayList shownUsers = null;
		
		try{
			FileInputStream fis = context.openFileInput(KEY_USERS_SHOWN_TC_FILE);
		    if (fis != null) {
		    	ObjectInputStream ois = new ObjectInputStream(fis);
		    	shownUsers = (ArrayList) ois.readObject();
				ois.close();		
			}
		    else{
		    	shownUsers = null;
		    }
		}
		catch(Exception ex){
			
		}

		return shownUsers;
	}
	
	/**
	 * Expects the keys Id and Title, and a missing Id makes hasNewsItem throw on replace. An
	 * existing row with this Id and cache type is removed first, so saving again replaces the row
	 * rather than adding a second. hasNewsItem and deleteNewsItem open their own handles while db
	 * is still open. For a type outside the seven handled, the values are built but nothing is
	 * inserted.
	 */
	public synchronized void saveNewsItem(HashMap<String, String> post, ResourceType type){
		SQLiteDatabase db = openDatabase();
		
		String title = post.get("Title");
		String newsId = post.get("Id");        

        int cacheType = 0;
		if(mode == 3){
        	cacheType = 2;
        }else if(mode == 4){
            cacheType = 1;
        }
		
        if(hasNewsItem(newsId, type)){
        	deleteNewsItem(post, type);
        }
		
		ContentValues values = new ContentValues();
		values.put("Title", title);
		values.put("Type", cacheType);
		values.put("ID", newsId);
		
		// If CacheHelper.toBytes throws, the error is only logged and the row is still inserted, with
		// Data left unset.
		try {
			byte[] data = com.github.clans.fab.CacheHelper.toBytes(post);	    	
			values.put("Data", data);	    	
		} catch (IOException e) {
			Log.e("--Cache Log--", "Failed to serialized news object");
		}
        
		if(type == ResourceType.NEWS_CME){
			db.insert("news_20140403", null, values);
		}		
		else if(type == ResourceType.INDUSTRY_HIGHLIGHT){
			db.insert("industry_highlights_20140403", null, values);
		}
		else if(type == ResourceType.RESOURCE_NEWS){
			db.insert("resource_news", null, values);
		}
		else if(type == ResourceType.RESOURCE_CLINICAL){
			db.insert("resource_clinical", null, values);
		}
		else if(type == ResourceType.RESOURCE_SPECIAL_REPORT){
			db.insert("resource_special_report", null, values);
		}
		else if(type == ResourceType.RESOURCE_MULTIMEDIA){
			db.insert("resource_multimedia", null, values);
		}
		else if(type == ResourceType.RESOURCE_BRAND){
			db.insert("resource_brand", null, values);
		}
		
		db.close();
    }
	
	/**
	 * True when at least one row in the table for type has this ID and this store's cache type, so
	 * rows saved under another mode are ignored. postId must not be null. A type outside the seven
	 * handled leaves cursor null and throws NullPointerException.
	 */
	public boolean hasNewsItem(String postId, ResourceType type){
		SQLiteDatabase db = openDatabase();
        
		int cacheType = 0;
		if(mode == 3){
        	cacheType = 2;
        }else if(mode == 4){
        	cacheType = 1;
        }
        
        Cursor cursor = null;
        if(type == ResourceType.NEWS_CME){
        	cursor = db.rawQuery(String.format("Select * from news_20140403 where ID='%s' and Type=%d", postId.replace("'","''"), cacheType), null);
        }
        else if(type == ResourceType.INDUSTRY_HIGHLIGHT){
        	cursor = db.rawQuery(String.format("Select * from industry_highlights_20140403 where ID='%s' and Type=%d", postId.replace("'","''"), cacheType), null);
        }
        else if(type == ResourceType.RESOURCE_NEWS){
        	cursor = db.rawQuery(String.format("Select * from resource_news where ID='%s' and Type=%d", postId.replace("'","''"), cacheType), null);
        }
        else if(type == ResourceType.RESOURCE_CLINICAL){
        	cursor = db.rawQuery(String.format("Select * from resource_clinical where ID='%s' and Type=%d", postId.replace("'","''"), cacheType), null);
        }
        else if(type == ResourceType.RESOURCE_SPECIAL_REPORT){
        	cursor = db.rawQuery(String.format("Select * from resource_special_report where ID='%s' and Type=%d", postId.replace("'","''"), cacheType), null);
        }
        else if(type == ResourceType.RESOURCE_MULTIMEDIA){
        	cursor = db.rawQuery(String.format("Select * from resource_multimedia where ID='%s' and Type=%d", postId.replace("'","''"), cacheType), null);
        }
        else if(type == ResourceType.RESOURCE_BRAND){
        	cursor = db.rawQuery(String.format("Select * from resource_brand where ID='%s' and Type=%d", postId.replace("'","''"), cacheType), null);
        }
        
		
		boolean result =  cursor.moveToFirst();		
		cursor.close();
        db.close();
        
		return result;
	}
	
	/**
	 * Three types query with bound arguments and the others with quote-doubled formatting, and
	 * both forms match the same rows. Any type not matched by the first six branches,
	 * RESOURCE_CLINICAL included, is queried against resource_clinical. The delete itself runs
	 * only for the seven named types, so any other type deletes nothing.
	 */
	public synchronized void deleteNewsItem(HashMap<String, String> post, ResourceType type){
		SQLiteDatabase db = openDatabase();
	    
	    String postId = post.get("Id");	    
	    
	    int cacheType = 0;
	    if(mode == 3){
            cacheType = 2;
        }else if(mode == 4){
            cacheType = 1;
        }
	    
	    Cursor cursor = null;
	    if(type == ResourceType.NEWS_CME){
	    	cursor = db.rawQuery(String.format("Select * from news_20140403 where ID='%s' and Type=%d", postId.replace("'","''"), cacheType), null);
	    }
	    else if(type == ResourceType.INDUSTRY_HIGHLIGHT){
	    	cursor = db.rawQuery(String.format("Select * from industry_highlights_20140403 where ID='%s' and Type=%d", postId.replace("'","''"), cacheType), null);
	    }
	    else if(type == ResourceType.RESOURCE_NEWS){
	    	cursor = db.rawQuery(String.format("Select * from resource_news where ID='%s' and Type=%d", postId.replace("'","''"), cacheType), null);
	    }
	    else if(type == ResourceType.RESOURCE_SPECIAL_REPORT){
	    	// String.valueOf passes the cache type as text. SQLite applies numeric affinity to the
	    	// text when comparing it with the integer Type column, so '1' still matches 1.
	    	cursor = db.rawQuery("Select * from resource_special_report where ID=? and Type=?", new String[]{postId, String.valueOf(cacheType)});
	    }
	    else if(type == ResourceType.RESOURCE_MULTIMEDIA){
	    	cursor = db.rawQuery("Select * from resource_multimedia where ID=? and Type=?", new String[]{postId, String.valueOf(cacheType)});
	    }
	    else if(type == ResourceType.RESOURCE_BRAND){
	    	cursor = db.rawQuery("Select * from resource_brand where ID=? and Type=?", new String[]{postId, String.valueOf(cacheType)});
	    }
	    else{
	    	cursor = db.rawQuery(String.format("Select * from resource_clinical where ID='%s' and Type=%d", postId.replace("'","''"), cacheType), null);
	    }
		
		if(cursor.moveToFirst()){
			if(type == ResourceType.NEWS_CME){			
				db.execSQL(String.format("Delete from news_20140403 where ID='%s' and Type=%d", postId.replace("'","''"), cacheType));
			}
			else if(type == ResourceType.INDUSTRY_HIGHLIGHT){
				db.execSQL(String.format("Delete from industry_highlights_20140403 where ID='%s' and Type=%d", postId.replace("'","''"), cacheType));
			}
			else if(type == ResourceType.RESOURCE_NEWS){
				db.execSQL(String.format("Delete from resource_news where ID='%s' and Type=%d", postId.replace("'","''"), cacheType));
			}
			else if(type == ResourceType.RESOURCE_CLINICAL){
				db.execSQL(String.format("Delete from resource_clinical where ID='%s' and Type=%d", postId.replace("'","''"), cacheType));
			}
			else if(type == ResourceType.RESOURCE_SPECIAL_REPORT){
				db.delete("resource_special_report", "ID=? and Type=?", new String[]{postId, String.valueOf(cacheType)});
			}
			else if(type == ResourceType.RESOURCE_MULTIMEDIA){
				db.delete("resource_multimedia", "ID=? and Type=?", new String[]{postId, String.valueOf(cacheType)});
			}
			else if(type == ResourceType.RESOURCE_BRAND){
				db.delete("resource_brand", "ID=? and Type=?", new String[]{postId, String.valueOf(cacheType)});
			}
		}
				
		cursor.close();
		db.close();
	}
	
	/**
	 * Badges are keyed by the report type's string form and carry no cache type, so stores with
	 * different modes share the same badge rows. The existing row for this type is deleted before
	 * the insert, so only the latest list remains.
	 */
	public synchronized void saveBadge(ArrayList<HashMap<String, String>> data, ReportType type){
		SQLiteDatabase db = openDatabase();
		SQLiteDatabase db2 = openDatabase();
	    
		Cursor cursor = db2.rawQuery(String.format("Select * from badge where Type='%s'", type.toString()), null);
		boolean scannedBefore = cursor.moveToFirst();
		cursor.close();
		db2.close();
		
		if(scannedBefore){			
			deleteBadge(type);
		}
        
		ContentValues values = new ContentValues();
		// SQLite column names are case-insensitive, so the lowercase key still fills the Type
		// column that getBadge and deleteBadge filter on.
		values.put("type", type.toString());		
		try {
			byte[] bdata = com.github.clans.fab.CacheHelper.toBytes(data);
			values.put("Data", bdata);
		} catch (IOException e) {
			Log.e("--Cache Log--", "Failed to serialized news object");
		}
		db.insert("badge", null, values);
		db.close(); 
		
		new StringBuilder("Cache ").append(type.toString()).append(" : ").append(data.size());
	}
	
	/**
	 * Reads the serialized list that saveBadge stored under this report type's string.
	 */
	public ArrayList<HashMap<String, String>> getBadge(ReportType type){
		ArrayList<HashMap<String, String>> result = null;
		SQLiteDatabase db = openDatabase();
		
		Cursor cursor = db.rawQuery(String.format("Select data from badge where Type='%s'", type.toString()), null);
		
		// If several rows match, the last one CacheHelper.fromBytes could read wins. No row gives null
		// rather than an empty list.
		if (cursor.moveToFirst()) {
			do {
				byte[] data = cursor.getBlob(0);
				
				try {
					result = (ArrayList<HashMap<String, String>>) com.github.clans.fab.CacheHelper.fromBytes(data);
				} catch (Exception e) {
					Log.e("--Cache Log--", "Failed to deserialize news object");
				}
			} while(cursor.moveToNext());
		}

		cursor.close();
		db.close();	
		
		return result;
	}	
	
	/**
	 * Removes every row for this report type. It is called from saveBadge while that method
	 * already holds the monitor, which the same thread is allowed to take again.
	 */
	private synchronized void deleteBadge(ReportType type){
		SQLiteDatabase db = openDatabase();
	    
	    Cursor cursor = db.rawQuery(String.format("Select * from badge where  Type='%s'", type.toString()), null);
		
		if(cursor.moveToFirst()){						
			db.execSQL(String.format("Delete from badge where  Type='%s'", type.toString()));
		}
				
		cursor.close();
		db.close();
	}
	
	
	/**
	 * Stores the whole MedicalEvent as a blob next to its key and title, so getMedicalEvents can
	 * rebuild the objects. If CacheHelper.toBytes throws IOException, only a log line is written
	 * and the row still goes in without Data.
	 */
	public synchronized void saveMedicalEvent(MedicalEvent post){
		SQLiteDatabase db = openDatabase();
		
        int cacheType = 0;
		if(mode == 3){
            cacheType = 2;
        }
        else if(mode == 4){
            cacheType = 1;
        }
		
        // The event ID comes from ContentUtils.buildEventKey and is checked against this store's cache type.
        // The old row is removed so that one row per ID and type remains.
        if(hasMedicalEvent(ContentUtils.buildEventKey(post))) {
        	deleteMedicalEvent(ContentUtils.buildEventKey(post));
        }
        
		ContentValues values = new ContentValues();
		// The check, the delete and this insert each call buildEventKey separately. They refer to
		// the same row only if the key it builds is the same on every call.
		values.put("ID", ContentUtils.buildEventKey(post));
		values.put("Title", post.title);
		values.put("Type", cacheType);
		
		try {
			byte[] data = com.github.clans.fab.CacheHelper.toBytes(post);
			values.put("Data", data);	    	
		} catch (IOException e) {
			Log.e("--Cache Log--", "Failed to serialized news object");
		}
		
		db.insert("medical_events_20140407", null, values);
		db.close();
	}
	
	/**
	 * The lowercase id and type in the SQL match the ID and Type columns because SQLite column
	 * names are case-insensitive. Every row with this key and cache type is removed.
	 */
	public synchronized void deleteMedicalEvent(String postId){
		int cacheType = 0;
		if(mode == 3){
			cacheType = 2;
		}
		else if(mode == 4){
			cacheType = 1;
		}
		
		SQLiteDatabase db = openDatabase();				
		Cursor cursor = db.rawQuery(String.format("Select * from medical_events_20140407 where  id='%s' and type=%d", postId.replace("'","''"), cacheType), null);
		
		if(cursor.moveToFirst()){						
			db.execSQL(String.format("Delete from medical_events_20140407 where  id='%s' and type=%d", postId.replace("'","''"), cacheType));
		}
				
		cursor.close();
		db.close();
	}
	
	/**
	 * Only rows stamped with this store's cache type count. postId must not be null.
	 */
	public boolean hasMedicalEvent(String postId){
		SQLiteDatabase db = openDatabase();
        
		int cacheType = 0;
		if(mode == 3){
            cacheType = 2;
        }else if(mode == 4){
            cacheType = 1;
        }
		
        Cursor cursor = db.rawQuery(String.format("Select * from medical_events_20140407 where ID='%s' and Type=%d", postId.replace("'","''"), cacheType), null);

		boolean result =  cursor.moveToFirst();		
		cursor.close();
		db.close();
		
		return result;
	}
	
	/**
	 * Unlike the map readers, this adds no ORDER BY for cache type 2 and no reversal for mode 4,
	 * so events come back in the order SQLite returns them. A row whose blob fails to deserialize
	 * or cast is logged and skipped.
	 */
	public ArrayList<MedicalEvent> getMedicalEvents(){
		ArrayList<MedicalEvent> result = new ArrayList<MedicalEvent>();
				
		SQLiteDatabase db = openDatabase();
        
		int cacheType = 0;
		if(mode == 3){
            cacheType = 2;
        }else if(mode == 4){
            cacheType = 1;
        }
		
		Cursor cursor = db.rawQuery(String.format("Select data from medical_events_20140407 where type=%d", cacheType), null);
		
		if (cursor.moveToFirst()) {
			do {
				byte[] data = cursor.getBlob(0);
				MedicalEvent map = null;
				try {
					map = (MedicalEvent) (com.github.clans.fab.CacheHelper.fromBytes(data));
					
					result.add(map);
					
				} catch (Exception e) {
					map = null;
					Log.e("--Cache Log--", "Failed to deserialize news object");
				}
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();		
		
		return result;
	}
	
	/**
	 * Follows the same ordering rules as getNewsItems: sorted by Title for cache type 2 and
	 * reversed for mode 4.
	 */
	public ArrayList<HashMap<String, String>> getMultimediaItems(){
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		
		SQLiteDatabase db = openDatabase();
		
		int cacheType = 0;
		if(mode == 3){
			cacheType = 2;
		}else if(mode == 4){
			cacheType = 1;
		}
		
		Cursor cursor = db.rawQuery(String.format("Select data from multimedia where Type=%d"+(cacheType == 2 ? " order by Title":""), cacheType), null);
		
		if (cursor.moveToFirst()) {
			do {
				byte[] data = cursor.getBlob(0);
				try {
					items.add((HashMap<String, String>) (com.github.clans.fab.CacheHelper.fromBytes(data)));
				} catch (Exception e) {
					Log.e("--Cache Log--", "Failed to deserialize news object");
				}
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		db.close();
		
		if(mode == 4){
			ArrayList<HashMap<String, String>> reverses = new ArrayList<HashMap<String, String>>();
			for (int i = items.size() - 1; i >= 0; i--){
				reverses.add(items.get(i));
			}
			return reverses;
		}
		
		return items;
	}
	
	/**
	 * Keyed by the map's Id under this store's cache type. savePubConferenceItem also sends
	 * DISEASE_FOCUS items here.
	 */
	public synchronized void saveMultimedia(HashMap<String, String> post){
		SQLiteDatabase db = openDatabase();
		
		String multimediaId = post.get("Id");
		String title = post.get("Title");
		
		int cacheType = 0;
		if(mode == 3){
			cacheType = 2;
		}else if(mode == 4){
			cacheType = 1;
		}
		
		// Checking and then deleting keeps one row per Id and cache type, and deleteMultimedia
		// re-enters this instance's monitor.
		if(hasMultimedia(multimediaId)){
			deleteMultimedia(post);
		}
		
		ContentValues values = new ContentValues();
		values.put("Title", title);
		values.put("Type", cacheType);
		values.put("ID", multimediaId);
		
		try {
			byte[] data = com.github.clans.fab.CacheHelper.toBytes(post);
			values.put("Data", data);
		} catch (IOException e) {
			Log.e("--Cache Log--", "Failed to serialized news object");
		}
		
		db.insert("multimedia", null, values);
		db.close();
	}
	
	public boolean hasMultimedia(String multimediaId){
		SQLiteDatabase db = openDatabase();
		
		int cacheType = 0;
		if(mode == 3){
			cacheType = 2;
		}else if(mode == 4){
			cacheType = 1;
		}
		
		Cursor cursor = db.rawQuery(String.format("Select * from multimedia where ID='%s' and Type=%d", multimediaId.replace("'","''"), cacheType), null);
		boolean result = cursor.moveToFirst();
		cursor.close();
		db.close();
		
		return result;
	}
	
	/**
	 * Reads Id from the map, so it must be present. Removes every row with that Id and this
	 * store's cache type.
	 */
	public synchronized void deleteMultimedia(HashMap<String, String> post){
		SQLiteDatabase db = openDatabase();
		
		String multimediaId = post.get("Id");
		
		int cacheType = 0;
		if(mode == 3){
			cacheType = 2;
		}else if(mode == 4){
			cacheType = 1;
		}
		
		Cursor cursor = db.rawQuery(String.format("Select * from multimedia where ID='%s' and Type=%d", multimediaId.replace("'","''"), cacheType), null);
		
		if(cursor.moveToFirst()){
			db.execSQL(String.format("Delete from multimedia where ID='%s' and Type=%d", multimediaId.replace("'","''"), cacheType));
		}
		
		cursor.close();
		db.close();
	}
	
	/**
	 * DISEASE_FOCUS goes to saveMultimedia and returns before a handle is opened here.
	 * PUB_NEWS_CONFERENCE replaces by Id through hasConference and deleteConference.
	 * PUB_DRCCONFERENCE_HIGHLIGHT deletes directly with bound arguments on this handle. For any
	 * other type the values are built but nothing is inserted.
	 */
	public synchronized void savePubConferenceItem(HashMap<String, String> post, PubListType type){
		if(type == PubListType.DISEASE_FOCUS){
			saveMultimedia(post);
			return;
		}
		
		SQLiteDatabase db = openDatabase();
		
		String conferenceId = post.get("Id");
		String title = post.get("Title");
		
		int cacheType = 0;
		if(mode == 3){
			cacheType = 2;
		}else if(mode == 4){
			cacheType = 1;
		}
		
		if(type == PubListType.PUB_NEWS_CONFERENCE && hasConference(conferenceId)){
			deleteConference(post);
		}
		else if(type == PubListType.PUB_DRCCONFERENCE_HIGHLIGHT){
			// The delete needs no prior existence check, because deleting with no matching row
			// simply affects none.
			db.delete("drcconference_highlight", "ID=? and Type=?", new String[]{conferenceId, String.valueOf(cacheType)});
		}
		
		ContentValues values = new ContentValues();
		values.put("Title", title);
		values.put("Type", cacheType);
		values.put("ID", conferenceId);
		
		try {
			byte[] data = com.github.clans.fab.CacheHelper.toBytes(post);
			values.put("Data", data);
		} catch (IOException e) {
			Log.e("--Cache Log--", "Failed to serialized news object");
		}
		
		if(type == PubListType.PUB_NEWS_CONFERENCE){
			db.insert("conferences_20140409", null, values);
		}
		else if(type == PubListType.PUB_DRCCONFERENCE_HIGHLIGHT){
			db.insert("drcconference_highlight", null, values);
		}
		
		db.close();
	}
	
	/**
	 * Checks conferences_20140409 only, so rows in drcconference_highlight do not count here.
	 */
	public boolean hasConference(String conferenceId){
		SQLiteDatabase db = openDatabase();
		
		int cacheType = 0;
		if(mode == 3){
			cacheType = 2;
		}else if(mode == 4){
			cacheType = 1;
		}
		
		Cursor cursor = db.rawQuery(String.format("Select * from conferences_20140409 where ID='%s' and Type=%d", conferenceId.replace("'","''"), cacheType), null);
		boolean result = cursor.moveToFirst();
		cursor.close();
		db.close();
		
		return result;
	}
	
	/**
	 * Removes every conferences_20140409 row with the map's Id and this store's cache type.
	 */
	public synchronized void deleteConference(HashMap<String, String> post){
		SQLiteDatabase db = openDatabase();
		
		String conferenceId = post.get("Id");
		
		int cacheType = 0;
		if(mode == 3){
			cacheType = 2;
		}else if(mode == 4){
			cacheType = 1;
		}
		
		Cursor cursor = db.rawQuery(String.format("Select * from conferences_20140409 where ID='%s' and Type=%d", conferenceId.replace("'","''"), cacheType), null);
		
		if(cursor.moveToFirst()){
			db.execSQL(String.format("Delete from conferences_20140409 where ID='%s' and Type=%d", conferenceId.replace("'","''"), cacheType));
		}
		
		cursor.close();
		db.close();
	}
	
	/**
	 * Reads conferences_20140409 only, sorted by Title for cache type 2 and reversed for mode 4.
	 */
	public ArrayList<HashMap<String, String>> getConferences(){
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		
		SQLiteDatabase db = openDatabase();
		
		int cacheType = 0;
		if(mode == 3){
			cacheType = 2;
		}else if(mode == 4){
			cacheType = 1;
		}
		
		Cursor cursor = db.rawQuery(String.format("Select data from conferences_20140409 where Type=%d"+(cacheType == 2 ? " order by Title":""), cacheType), null);
		
		if (cursor.moveToFirst()) {
			do {
				byte[] data = cursor.getBlob(0);
				try {
					items.add((HashMap<String, String>) (com.github.clans.fab.CacheHelper.fromBytes(data)));
				} catch (Exception e) {
					Log.e("--Cache Log--", "Failed to deserialize news object");
				}
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		db.close();
		
		if(mode == 4){
			ArrayList<HashMap<String, String>> reverses = new ArrayList<HashMap<String, String>>();
			for (int i = items.size() - 1; i >= 0; i--){
				reverses.add(items.get(i));
			}
			return reverses;
		}
		
		return items;
	}
	
	/**
	 * Drugs are keyed by p_name, which must be present. In mode 4, hasDrug deletes a matching row
	 * itself and returns false, so deleteDrug is skipped. In other modes hasDrug only reports, and
	 * deleteDrug removes the row. Either way one fresh row is inserted.
	 */
	public synchronized void saveDrug(HashMap<String, String> drug){
		SQLiteDatabase db = openDatabase();
		
		String name = drug.get("p_name");
				
		int cacheType = 0;
		if(mode == 3){
            cacheType = 2;
        }else if(mode == 4){
            cacheType = 1;
        }
		
        if(hasDrug(name)){
        	deleteDrug(drug);
        }
        
		ContentValues values = new ContentValues();
		
		values.put("Name", name);
		values.put("Type", cacheType);
		
		try {
			byte[] data = com.github.clans.fab.CacheHelper.toBytes(drug);	    	
			values.put("Data", data);	    	
		} catch (IOException e) {
			Log.e("--Cache Log--", "Failed to serialized drug object");
		}
        
		db.insert("drugs", null, values);
		
		db.close();
	}
	
	/**
	 * Callers outside saveDrug should expect a side effect in mode 4: asking about a stored drug
	 * removes it.
	 */
	public boolean hasDrug(String pName){
		SQLiteDatabase db = openDatabase();
        
		int cacheType = 0;
		if(mode == 3){
            cacheType = 2;
        }else if(mode == 4){
            cacheType = 1;
        }
		
        Cursor cursor = db.rawQuery(String.format("Select * from drugs where Name='%s' and Type=%d", pName.replace("'","''"), cacheType), null);
		boolean found = cursor.moveToFirst();
		boolean result = false;
		// With cache type 1 an existing entry is removed and reported as absent
		if(found && cacheType == 1){
			db.execSQL(String.format("Delete from drugs where Name='%s' and Type=%d", pName.replace("'","''"), cacheType));
		}else{
			result = found;
		}
		cursor.close();
        db.close();
        
		return result;
	}
	
	/**
	 * Removes every drugs row whose Name equals the map's p_name under this store's cache type.
	 */
	public synchronized void deleteDrug(HashMap<String, String> drug){
		SQLiteDatabase db = openDatabase();
	    
		String name = drug.get("p_name");
		
		int cacheType = 0;
		if(mode == 3){
            cacheType = 2;
        }else if(mode == 4){
            cacheType = 1;
        }
		
	    Cursor cursor = db.rawQuery(String.format("Select * from drugs where Name='%s' and Type=%d" , name.replace("'","''"), cacheType), null);
	
		if(cursor.moveToFirst()){			
			db.execSQL(String.format("Delete from drugs where Name='%s' and Type=%d" , name.replace("'","''"), cacheType));
		}
				
		cursor.close();
		db.close();
	}
	
	/**
	 * Sorted by Name for cache type 2. The reversal tests cacheType == 1, which holds exactly when
	 * mode is 4, so it agrees with the mode test the other readers use.
	 */
	public ArrayList<HashMap<String, String>> getDrugs(){
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		
		SQLiteDatabase db = openDatabase();
		
		int cacheType = 0;
		if(mode == 3){
			cacheType = 2;
		}else if(mode == 4){
			cacheType = 1;
		}
		
		Cursor cursor = db.rawQuery(String.format("Select data from drugs where Type=%d"+(cacheType == 2 ? " order by Name":""), cacheType), null);
		
		if (cursor.moveToFirst()) {
			do {
				byte[] data = cursor.getBlob(0);
				try {
					items.add((HashMap<String, String>) (com.github.clans.fab.CacheHelper.fromBytes(data)));
				} catch (Exception e) {
					Log.e("--Cache Log--", "Failed to deserialize drug object");
				}
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		db.close();
		
		if(cacheType == 1){
			ArrayList<HashMap<String, String>> reverses = new ArrayList<HashMap<String, String>>();
			for (int i = items.size() - 1; i >= 0; i--){
				reverses.add(items.get(i));
			}
			return reverses;
		}
		
		return items;
	}
	
	/**
	 * Calcs are keyed by the map's name entry, not p_name. hasCalc has no side effect, so
	 * deleteCalc removes the old row in every mode before the insert.
	 */
	public synchronized void saveCalc(HashMap<String, String> drug){
		SQLiteDatabase db = openDatabase();

		String name = drug.get("name");
        
		int cacheType = 0;
		if(mode == 3){
            cacheType = 2;
        }else if(mode == 4){
            cacheType = 1;
        }
        if(hasCalc(name)){
        	deleteCalc(drug);
        }
		
		ContentValues values = new ContentValues();

		values.put("Name", name);
		values.put("Type", cacheType);
		
		try {
			byte[] data = com.github.clans.fab.CacheHelper.toBytes(drug);	    	
			values.put("Data", data);	    	
		} catch (IOException e) {
			Log.e("--Cache Log--", "Failed to serialized calc object");
		}

		db.insert("calcs", null, values);		
		db.close();
	}
	
	/**
	 * Removes every calcs row whose Name equals the map's name under this store's cache type.
	 */
	public synchronized void deleteCalc(HashMap<String, String> calc){
		SQLiteDatabase db = openDatabase();
	    
		String name = calc.get("name");

		int cacheType = 0;
		if(mode == 3){
            cacheType = 2;
        }else if(mode == 4){
            cacheType = 1;
        }
			
	    Cursor cursor = db.rawQuery(String.format("Select * from calcs where Name='%s' and Type=%d" , name.replace("'","''"), cacheType), null);
		
		if(cursor.moveToFirst()){						
			db.execSQL(String.format("Delete from calcs where Name='%s' and Type=%d" , name.replace("'","''"), cacheType));
		}
				
		cursor.close();
		db.close();
	}
	
	/**
	 * A pure lookup, unlike hasDrug: it only reports whether a row exists for this name and cache
	 * type.
	 */
	public boolean hasCalc(String pName){
		SQLiteDatabase db = openDatabase();
        
		int cacheType = 0;
		if(mode == 3){
            cacheType = 2;
        }else if(mode == 4){
            cacheType = 1;
        }
		
        Cursor cursor = db.rawQuery(String.format("Select * from calcs where Name='%s' and Type=%d", pName.replace("'","''"), cacheType), null);
		boolean result =  cursor.moveToFirst();		
		cursor.close();
		db.close();	
		
		return result;
	}
	
	/**
	 * Sorted by Name for cache type 2 and reversed for mode 4.
	 */
	public ArrayList<HashMap<String, String>> getCalcs(){
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		
		SQLiteDatabase db = openDatabase();
		
		int cacheType = 0;
		if(mode == 3){
			cacheType = 2;
		}else if(mode == 4){
			cacheType = 1;
		}
		
		Cursor cursor = db.rawQuery(String.format("Select data from calcs where Type=%d"+(cacheType == 2 ? " order by Name":""), cacheType), null);
		
		if (cursor.moveToFirst()) {
			do {
				byte[] data = cursor.getBlob(0);
				try {
					items.add((HashMap<String, String>) (com.github.clans.fab.CacheHelper.fromBytes(data)));
				} catch (Exception e) {
					Log.e("--Cache Log--", "Failed to deserialize calc object");
				}
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		db.close();
		
		if(mode == 4){
			ArrayList<HashMap<String, String>> reverses = new ArrayList<HashMap<String, String>>();
			for (int i = items.size() - 1; i >= 0; i--){
				reverses.add(items.get(i));
			}
			return reverses;
		}
		
		return items;
	}
	
	/**
	 * Guidelines are keyed by name in guidelines_20140526, separate from the serialized list file
	 * that saveGuidelineList writes.
	 */
	public synchronized void saveGuideline(HashMap<String, String> guideline){
		SQLiteDatabase db = openDatabase();
		
		String name = guideline.get("name");
		
		int cacheType = 0;
		if(mode == 3){
			cacheType = 2;
		}else if(mode == 4){
			cacheType = 1;
		}
		
		if(hasGuideline(name)){
			deleteGuideline(guideline);
		}
		
		ContentValues values = new ContentValues();
		values.put("Name", name);
		values.put("Type", cacheType);
		
		try {
			byte[] data = com.github.clans.fab.CacheHelper.toBytes(guideline);
			values.put("Data", data);
		} catch (IOException e) {
			Log.e("--Cache Log--", "Failed to serialized drug object");
		}
		
		db.insert("guidelines_20140526", null, values);
		db.close();
	}
	
	/**
	 * Removes every guideline row with the map's name under this store's cache type.
	 */
	public synchronized void deleteGuideline(HashMap<String, String> guideline){
		SQLiteDatabase db = openDatabase();
		
		String name = guideline.get("name");
		
		int cacheType = 0;
		if(mode == 3){
			cacheType = 2;
		}else if(mode == 4){
			cacheType = 1;
		}
		
		Cursor cursor = db.rawQuery(String.format("Select * from guidelines_20140526 where Name='%s' and Type=%d", name.replace("'","''"), cacheType), null);
		
		if(cursor.moveToFirst()){
			db.execSQL(String.format("Delete from guidelines_20140526 where Name='%s' and Type=%d", name.replace("'","''"), cacheType));
		}
		
		cursor.close();
		db.close();
	}
	
	public boolean hasGuideline(String name){
		SQLiteDatabase db = openDatabase();
		
		int cacheType = 0;
		if(mode == 3){
			cacheType = 2;
		}else if(mode == 4){
			cacheType = 1;
		}
		
		Cursor cursor = db.rawQuery(String.format("Select * from guidelines_20140526 where Name='%s' and Type=%d", name.replace("'","''"), cacheType), null);
		boolean result = cursor.moveToFirst();
		cursor.close();
		db.close();
		
		return result;
	}
	
	/**
	 * Sorted by Name for cache type 2 and reversed for mode 4. Unreadable rows are logged and
	 * skipped.
	 */
	public ArrayList<HashMap<String, String>> getGuidelines(){
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		
		SQLiteDatabase db = openDatabase();
		
		int cacheType = 0;
		if(mode == 3){
			cacheType = 2;
		}else if(mode == 4){
			cacheType = 1;
		}
		
		Cursor cursor = db.rawQuery(String.format("Select data from guidelines_20140526 where Type=%d"+(cacheType == 2 ? " order by Name":""), cacheType), null);
		
		if (cursor.moveToFirst()) {
			do {
				byte[] data = cursor.getBlob(0);
				try {
					items.add((HashMap<String, String>) (com.github.clans.fab.CacheHelper.fromBytes(data)));
				} catch (Exception e) {
					Log.e("--Cache Log--", "Failed to deserialize guideline object");
				}
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		db.close();
		
		if(mode == 4){
			ArrayList<HashMap<String, String>> reverses = new ArrayList<HashMap<String, String>>();
			for (int i = items.size() - 1; i >= 0; i--){
				reverses.add(items.get(i));
			}
			return reverses;
		}
		
		return items;
	}
	
	/**
	 * Portals are keyed by their name entry, and the whole portal map is stored as the blob.
	 */
	public synchronized void saveDiseasePortal(HashMap<String, String> portal){
		SQLiteDatabase db = openDatabase();
		
		String name = portal.get("name");
		
		int cacheType = 0;
		if(mode == 3){
			cacheType = 2;
		}else if(mode == 4){
			cacheType = 1;
		}
		
		if(hasDiseasePortal(name)){
			deleteDiseasePortal(portal);
		}
		
		ContentValues values = new ContentValues();
		values.put("Name", name);
		values.put("Type", cacheType);
		
		try {
			byte[] data = com.github.clans.fab.CacheHelper.toBytes(portal);
			values.put("Data", data);
		} catch (IOException e) {
			Log.e("--Cache Log--", "Failed to serialized drug object");
		}
		
		db.insert("disease_portal", null, values);
		db.close();
	}
	
	public synchronized void deleteDiseasePortal(HashMap<String, String> portal){
		SQLiteDatabase db = openDatabase();
		
		String name = portal.get("name");
		
		int cacheType = 0;
		if(mode == 3){
			cacheType = 2;
		}else if(mode == 4){
			cacheType = 1;
		}
		
		Cursor cursor = db.rawQuery(String.format("Select * from disease_portal where Name='%s' and Type=%d", name.replace("'","''"), cacheType), null);
		
		if(cursor.moveToFirst()){
			db.execSQL(String.format("Delete from disease_portal where Name='%s' and Type=%d", name.replace("'","''"), cacheType));
		}
		
		cursor.close();
		db.close();
	}
	
	/**
	 * Reports whether a portal with this name exists under this store's cache type.
	 */
	public boolean hasDiseasePortal(String name){
		SQLiteDatabase db = openDatabase();
		
		int cacheType = 0;
		if(mode == 3){
			cacheType = 2;
		}else if(mode == 4){
			cacheType = 1;
		}
		
		Cursor cursor = db.rawQuery(String.format("Select * from disease_portal where Name='%s' and Type=%d", name.replace("'","''"), cacheType), null);
		boolean result = cursor.moveToFirst();
		cursor.close();
		db.close();
		
		return result;
	}
	
	/**
	 * Sorted by Name for cache type 2 and reversed for mode 4.
	 */
	public ArrayList<HashMap<String, String>> getDiseasePortals(){
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		
		SQLiteDatabase db = openDatabase();
		
		int cacheType = 0;
		if(mode == 3){
			cacheType = 2;
		}else if(mode == 4){
			cacheType = 1;
		}
		
		Cursor cursor = db.rawQuery(String.format("Select data from disease_portal where Type=%d"+(cacheType == 2 ? " order by Name":""), cacheType), null);
		
		if (cursor.moveToFirst()) {
			do {
				byte[] data = cursor.getBlob(0);
				try {
					items.add((HashMap<String, String>) (com.github.clans.fab.CacheHelper.fromBytes(data)));
				} catch (Exception e) {
					Log.e("--Cache Log--", "Failed to deserialize diseaseportal object");
				}
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		db.close();
		
		if(mode == 4){
			ArrayList<HashMap<String, String>> reverses = new ArrayList<HashMap<String, String>>();
			for (int i = items.size() - 1; i >= 0; i--){
				reverses.add(items.get(i));
			}
			return reverses;
		}
		
		return items;
	}
	
	/**
	 * type_pharmacy 1 selects one file and every other value selects the second, matching
	 * saveDrugSerp. Callers must pass the same number to both.
	 */
	public ResultItem getDrugSerp(int type_pharmacy){
	   	try{
	   		FileInputStream fis = null;
	   		if(type_pharmacy == 1){
	   			fis = context.openFileInput("KEY_DRUG_SERP_20140731");
	   		}else{
	   			fis = context.openFileInput("KEY_DRUG_SERP_FOR_RC");
	   		}
	   		ResultItem content = null;
	    	
	    	if (fis != null) {
	    		ObjectInputStream ois = new ObjectInputStream(fis);
	    		content = ((ResultItem) ois.readObject());
	    		ois.close();
	    	} else {
	    		content = null;
	    	}
	    	return content;
		} catch (Exception ex){
			return null;
		}
	}
	
	/**
	 * Reads the ResultHolder saved by saveContent, and gives null on a missing or unreadable file.
	 */
	public ResultHolder getContent(){
	   	try{
	   		FileInputStream fis = context.openFileInput("KEY_CONTENT_20140703");
	    	ResultHolder content = null;	    	

	    	if (fis != null) {
	    		ObjectInputStream ois = new ObjectInputStream(fis);
	    		content = ((ResultHolder) ois.readObject());
	    		ois.close();
	    	} else {
	    		content = null;
	    	}
	    	return content;
		} catch (Exception ex){
			return null;
		}
	}
	
	/**
	 * Every value of type opens one of the two files, so unlike the per-type savers no type value
	 * drops the write.
	 */
	public synchronized void saveDrugSerp(ResultItem data, int type){
		try{
			FileOutputStream fos;
			if(type == 1){
				fos = context.openFileOutput("KEY_DRUG_SERP_20140731", Context.MODE_PRIVATE);
			}else{
				fos = context.openFileOutput("KEY_DRUG_SERP_FOR_RC", Context.MODE_PRIVATE);
			}
	    	ObjectOutputStream oos = new ObjectOutputStream(fos);	    	
	    	oos.writeObject(data);
	    	oos.close();
		}
		catch(Exception ex){
		}
	}	
	
	public synchronized void saveContent(ResultHolder data){
		try{
			FileOutputStream fos = context.openFileOutput("KEY_CONTENT_20140703", Context.MODE_PRIVATE);
	    	ObjectOutputStream oos = new ObjectOutputStream(fos);	    	
	    	oos.writeObject(data);
	    	oos.close();
		}
		catch(Exception ex){
			
		}
	}

	/**
	 * Returns null before anything has written this file or after clearCachedFiles has removed it.
	 */
	public SessionData getConferenceList(){
	   	try{
	   		SessionData data = null;
	   		FileInputStream fis = context.openFileInput("KEY_CONFERENCE_LIST_20141203");
	    	if (fis != null) {
	    		ObjectInputStream ois = new ObjectInputStream(fis);
	    		data = (SessionData) ois.readObject();
	    		ois.close();
	    	} else {
	    		data = null;
	    	}
	    	return data;
		} catch (Exception ex){			
			return null;
		}
	}
	
	/**
	 * Types other than the two handled leave fis null and return null without an exception.
	 */
	public CacheEntry getPubConferenceList(PubListType type){
	   	try{
	   		CacheEntry data = null;
	   		
	   		FileInputStream fis = null;
			if(type == PubListType.PUB_NEWS_CONFERENCE){				
				fis = context.openFileInput("KEY_PUB_CONFERENCE_LIST");
			}
			else if(type == PubListType.PUB_DRCCONFERENCE_HIGHLIGHT){				
				fis = context.openFileInput("KEY_DRCCONFERENCE_HIGHLIGHT_LIST");
			}
	   			   		
	    	if (fis != null) {
	    		ObjectInputStream ois = new ObjectInputStream(fis);
	    		data = (CacheEntry) ois.readObject();
	    		ois.close();
	    	} else {
	    		data = null;
	    	}
	    	return data;
		} catch (Exception ex){			
			return null;
		}
	}
	/**
	 * The JSON text is stored as a serialized String object rather than raw text, so it must be
	 * read back through getDiseaseResourceJson's ObjectInputStream.
	 */
	public synchronized void saveDiseaseResourceJson (String json){
		try{
			FileOutputStream fos = context.openFileOutput("KEY_DISEASE_RESOURCE_JSON", Context.MODE_PRIVATE);
	    	ObjectOutputStream oos = new ObjectOutputStream(fos);	    	
	    	oos.writeObject(json);
	    	oos.close();
		}
		catch(Exception ex){
			
		}
	}
	
	public String getDiseaseResourceJson(){
	   	try{
	   		String data = null;
	   		FileInputStream fis = context.openFileInput("KEY_DISEASE_RESOURCE_JSON");
	    	if (fis != null) {
	    		ObjectInputStream ois = new ObjectInputStream(fis);
	    		data = (String) ois.readObject();
	    		ois.close();
	    	} else {
	    		data = null;
	    	}
	    	return data;
		} catch (Exception ex){
			String data = String.format("file cache KEY_DISEASE_RESOURCE_JSON not found.");
			return null;
		}
	}
	
	/**
	 * PUB_NEWS_CONFERENCE and PUB_DRCCONFERENCE_HIGHLIGHT lists go to separate files. Any other
	 * type, DISEASE_FOCUS included, leaves fos null, and the catch drops the write.
	 */
	public synchronized void savePubConferenceList (CacheEntry posts, PubListType type){
		try{
			FileOutputStream fos = null;
			if(type == PubListType.PUB_NEWS_CONFERENCE){				
				fos = context.openFileOutput("KEY_PUB_CONFERENCE_LIST", Context.MODE_PRIVATE);				
			}
			else if(type == PubListType.PUB_DRCCONFERENCE_HIGHLIGHT){				
				fos = context.openFileOutput("KEY_DRCCONFERENCE_HIGHLIGHT_LIST", Context.MODE_PRIVATE);
			}
	    	ObjectOutputStream oos = new ObjectOutputStream(fos);	    	
	    	oos.writeObject(posts);
	    	oos.close();
		}
		catch(Exception ex){
			
		}
	}
	
	/**
	 * File name for the list of shown user names that isShownUser, addShownUser and readShownUsers
	 * share.
	 */
	private final static String KEY_USERS_SHOWN_TC_FILE = "KEY_USERS_SHOWN_TC_FILE";
	
	
}
