package com.priratec.mimsconsult.domain.pub;

import com.priratec.mimsconsult.domain.DomainModel;

import java.util.HashMap;

/**
 * Domain Model for Author.
 */
@SuppressWarnings("unchecked")
public class Author extends DomainModel {
	
	//Standard Terms used in XML
	/**
	 * Key for Id
	 */
	public final static String KEY_ID = "Id";
	
	/**
	 * Key for Short Name -> Short Name of the Author
	 */
	public final static String KEY_SHORT_NAME = "ShortName";
	
	/**
	 * Key for Short Display Name -> Short Display Name of the Author
	 */
	public final static String KEY_SHORT_DISPLAY_NAME = "ShortDisplayName";
	
	/**
	 * Key for Full Name -> Full Name of the Author
	 */
	public final static String KEY_FULL_NAME = "FullName";
	
	/**
	 * Key for Full Display Name -> Full Display Name of the Author
	 */
	public final static String KEY_FULL_DISPLAY_NAME = "FullDisplayName";
	
	/**
	 * Key for Author Image Id
	 */
	public final static String KEY_AUTHOR_IMAGE_ID = "AuthorImageId";
	
	//Information Holding
	/**
	 * Id of the Author
	 */
	public String id;
	
	/**
	 * Short Name of the Author
	 */
	public String shortName;
	
	/**
	 * Short Display Name of the Author
	 */
	public String shortDisplayName;
	
	/**
	 * Full Name of the Author
	 */
	public String fullName;
	
	/**
	 * Full Display Name of the Author
	 */
	public String fullDisplayName;
	
	/**
	 * Author Image Id
	 */
	public String authorImageId;
	
	//Hash Maps
	public HashMap map  = null;
	public HashMap new_map = null;
	
	//Method
	/**
	 * getInstance -> General method which creates object of type Author taking raw data as input.
	 * This method will internally call standardizeMap to bring the HashMap obtained from 
	 * XML parser/JSon Parser to standardized HashMap whose keys are static in static keys and map
	 * from which the object of Author will be instantiated (constructor).
	 * 
	 * @param HM
	 */
	@Override
	public Author getInstance(HashMap HM) {
		// Also sets map and new_map on the receiver. The fields below read this.new_map, which is
		// built from the same HM as myInst.new_map, so the values match.
		new_map = standardizeMap(HM);
		this.map = HM;
		
		Author myInst = new Author();
		myInst.new_map = standardizeMap(HM);
		myInst.map = HM;
		
		//The field extraction logic should come here
		myInst.id = (String)new_map.get(KEY_ID);
		myInst.shortName = (String)new_map.get(KEY_SHORT_NAME);
		myInst.shortDisplayName = (String)new_map.get(KEY_SHORT_DISPLAY_NAME);
		myInst.fullName = (String)new_map.get(KEY_FULL_NAME);
		myInst.fullDisplayName = (String)new_map.get(KEY_FULL_DISPLAY_NAME);
		myInst.authorImageId = (String)new_map.get(KEY_AUTHOR_IMAGE_ID);
		
		return myInst;
	}
	
	/**
	 * As explained above this will make a standardized HashMap whose all the keys are constants.
	 * 
	 * @param HM
	 * @return HashMap
	 */
	@Override
	public HashMap standardizeMap(HashMap HM) {
		HashMap HMx = new HashMap();
		// Id sits outside the try blocks. A present Id key with a null value falls back to an
		// empty string, like the other fields.
		HMx.put(KEY_ID, HM.get(KEY_ID) != null ? HM.get(KEY_ID).toString() : ""); 
		// A key that is present with a null value fails in toString, and the catch stores an empty
		// string.
		try {
			HMx.put(KEY_SHORT_NAME, HM.containsKey(KEY_SHORT_NAME)?HM.get(KEY_SHORT_NAME).toString() : "");
		} catch (Exception e) {
			HMx.put(KEY_SHORT_NAME, "");
		}
		try {
			HMx.put(KEY_SHORT_DISPLAY_NAME, HM.containsKey(KEY_SHORT_DISPLAY_NAME)?HM.get(KEY_SHORT_DISPLAY_NAME).toString() : "");
		} catch (Exception e) {
			HMx.put(KEY_SHORT_DISPLAY_NAME, "");
		}
		try {
			HMx.put(KEY_FULL_NAME, HM.containsKey(KEY_FULL_NAME)?HM.get(KEY_FULL_NAME).toString() : "");
		} catch (Exception e) {
			HMx.put(KEY_FULL_NAME, "");
		}
		try {
			HMx.put(KEY_FULL_DISPLAY_NAME, HM.containsKey(KEY_FULL_DISPLAY_NAME)?HM.get(KEY_FULL_DISPLAY_NAME).toString() : "");
		} catch (Exception e) {
			HMx.put(KEY_FULL_DISPLAY_NAME, "");
		}
		try {
			HMx.put(KEY_AUTHOR_IMAGE_ID, HM.containsKey(KEY_AUTHOR_IMAGE_ID)?HM.get(KEY_AUTHOR_IMAGE_ID).toString() : "");
		} catch (Exception e) {
			HMx.put(KEY_AUTHOR_IMAGE_ID, "");
		}
		// All six keys are always present, and their values are never null.
		return HMx;
	}
}
