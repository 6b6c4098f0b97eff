package com.priratec.mimsconsult.domain.pub;

import com.priratec.mimsconsult.domain.DomainModel;

import java.util.HashMap;

/**
 * Domain Model for Cover Image.
 */
@SuppressWarnings("unchecked")
public class CoverImage extends DomainModel {
	
	//Attributes
	/**
	 * Key for Id
	 */
	public final static String KEY_ID = "Id";
	
	/**
	 * Key for Caption
	 */
	public final static String KEY_CAPTION = "Caption";
	
	/**
	 * Key for Original Image Url
	 */
	public final static String KEY_ORIGINAL_IMAGE_URL = "OriginalImageUrl";
	
	/**
	 * Key for Square Image Url
	 */
	public final static String KEY_SQUARE_IMAGE_URL = "SquareImageUrl";
	
	/**
	 * Key for Original Thumbnail Image Url
	 */
	public final static String KEY_ORIGINAL_THUMBNAIL_IMAGE_URL = "OriginalThumbnailImageUrl";
	
	/**
	 * Key for Square Thumbnail Image Url
	 */
	public final static String KEY_SQUARE_THUMBNAIL_IMAGE_URL = "SquareThumbnailImageUrl";
	
	//Holding Elements
	/**
	 * Id of The Object Cover Image
	 */
	public String id;
	
	/**
	 * Caption of The Object Cover Image
	 */
	public String caption;
	
	/**
	 * Original Image Url of The Object Cover Image
	 */
	public String originalImageUrl;
	
	/**
	 * Square Image Url of The Object Cover Image
	 */
	public String squareImageUrl;
	
	/**
	 * Original Thumbnail Image Url of The Object Cover Image
	 */
	public String originalThumbnailImageUrl;
	
	/**
	 * Square Thumbnail Image Url of The Object Cover Image
	 */
	public String squareThumbnailImageUrl;
	
	// Hash Maps
	public HashMap map  = null;
	public HashMap new_map = null;
	
	//Methods
	/**
	 * getInstance -> General method which creates object of type CoverImage taking raw data as input.
	 * This method will internally call standardizeMap to bring the HashMap obtained from 
	 * XML parser/JSon Parser to standardized HashMap whose keys are static in static keys and map
	 * from which the object of CoverImage will be instantiated (constructor).
	 * @param HM
	 */
	@Override
	public CoverImage getInstance(HashMap HM) {
		// Also sets map and new_map on the receiver, then builds a separate instance.
		// standardizeMap runs twice.
		new_map = standardizeMap(HM);
		this.map = HM;
		
		CoverImage myInst = new CoverImage();
		myInst.new_map = standardizeMap(HM);
		myInst.map = HM;
		
		//The field extraction logic should come here
		myInst.id = (String) new_map.get(KEY_ID);
		// Reads the receiver's new_map, which holds the same values as myInst.new_map because both
		// come from HM.
		myInst.caption = (String)new_map.get(KEY_CAPTION);
		myInst.originalImageUrl = (String)new_map.get(KEY_ORIGINAL_IMAGE_URL);
		myInst.squareImageUrl = (String)new_map.get(KEY_SQUARE_IMAGE_URL);
		myInst.originalThumbnailImageUrl = (String)new_map.get(KEY_ORIGINAL_THUMBNAIL_IMAGE_URL);
		myInst.squareThumbnailImageUrl = (String)new_map.get(KEY_SQUARE_THUMBNAIL_IMAGE_URL);
		
		return myInst;
	}
	
	/**
	 * As explained above this will make a standardized HashMap whose all the keys are constants.
	 * @param HM
	 */
	@Override
	public HashMap standardizeMap(HashMap HM) {
		//Missing or null values become empty strings
		HashMap HMx = new HashMap();
		// The null check comes before toString, so Id needs no try block, unlike in Author.
		HMx.put(KEY_ID, HM.containsKey(KEY_ID) && HM.get(KEY_ID)!=null?HM.get(KEY_ID).toString() : "");
		// The null checks already cover absent and null values. The catch only handles an
		// exception thrown by a value's toString.
		try {
			HMx.put(KEY_CAPTION, HM.containsKey(KEY_CAPTION) && HM.get(KEY_CAPTION)!=null?HM.get(KEY_CAPTION).toString() : "");
		} catch (Exception e) {
			HMx.put(KEY_CAPTION, "");
		}
		try {
			HMx.put(KEY_ORIGINAL_IMAGE_URL, HM.containsKey(KEY_ORIGINAL_IMAGE_URL) && HM.get(KEY_ORIGINAL_IMAGE_URL)!=null?HM.get(KEY_ORIGINAL_IMAGE_URL).toString() : "");
		} catch (Exception e) {
			HMx.put(KEY_ORIGINAL_IMAGE_URL, "");
		}
		try {
			HMx.put(KEY_SQUARE_IMAGE_URL, HM.containsKey(KEY_SQUARE_IMAGE_URL) && HM.get(KEY_SQUARE_IMAGE_URL)!=null?HM.get(KEY_SQUARE_IMAGE_URL).toString() : "");
		} catch (Exception e) {
			HMx.put(KEY_SQUARE_IMAGE_URL, "");
		}
		try {
			HMx.put(KEY_ORIGINAL_THUMBNAIL_IMAGE_URL, HM.containsKey(KEY_ORIGINAL_THUMBNAIL_IMAGE_URL) && HM.get(KEY_ORIGINAL_THUMBNAIL_IMAGE_URL)!=null?HM.get(KEY_ORIGINAL_THUMBNAIL_IMAGE_URL).toString() : "");
		} catch (Exception e) {
			HMx.put(KEY_ORIGINAL_THUMBNAIL_IMAGE_URL, "");
		}
		try {
			HMx.put(KEY_SQUARE_THUMBNAIL_IMAGE_URL, HM.containsKey(KEY_SQUARE_THUMBNAIL_IMAGE_URL) && HM.get(KEY_SQUARE_THUMBNAIL_IMAGE_URL)!=null?HM.get(KEY_SQUARE_THUMBNAIL_IMAGE_URL).toString() : "");
		} catch (Exception e) {
			HMx.put(KEY_SQUARE_THUMBNAIL_IMAGE_URL, "");
		}
		
		// All six keys are always present, and their values are never null.
		return HMx;
	}
}
