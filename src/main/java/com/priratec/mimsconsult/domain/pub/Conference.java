package com.priratec.mimsconsult.domain.pub;

import com.priratec.mimsconsult.domain.DomainModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Domain Model for Conference.
 */
@SuppressWarnings("unchecked")
public class Conference extends DomainModel {
	
	//List of Attributes
	/**
	 * Key for Id
	 */
	public final static String KEY_ID            = "Id";
	
	/**
	 * Key for Name -> Name of the Conference
	 */
	public final static String KEY_NAME          = "Name";
	
	/**
	 * Key for Display Name -> Display Name of the Conference
	 */
	public final static String KEY_DISPLAY_NAME           = "DisplayName";
	
	/**
	 * Key for Intro Html -> It will give a brief about the Conference in HTML
	 */
	public final static String KEY_INTRO_HTML           = "IntroHtml";
	
	/**
	 * Key for Cover Images -> List of Cover Images of the Conference
	 */
	public final static String KEY_COVER_IMAGES    = "CoverImages";
	
	/**
	 * Key for Conference Channel
	 */
	public final static String KEY_CONFERENCE_CHANNEL       = "ConferenceChannels";
	
	//Holding Elements
	/**
	 * Id of The Conference
	 */
	public String id;
	
	/**
	 * Name of The Conference
	 */
	public String name;
	
	/**
	 * Display Name of the Conference
	 */
	public String displayName;
	
	/**
	 * Introduction to the Conference in HTML
	 */
	public String introHtml;
	
	/**
	 * ArrayList of Conference Channels
	 */
	public ArrayList conferenceChannelList = null;
	/**
	 * Parsed Conference Channels
	 */
	public ArrayList conferenceChannelItems = new ArrayList();
	/**
	 * ArrayList of Cover Images
	 */
	public ArrayList coverImageList = null;
	/**
	 * Parsed Cover Images
	 */
	public ArrayList coverImageItems = new ArrayList();
	
	// Hash Maps
	public HashMap map  = null;
	public HashMap new_map = null;
	
	//Methods
	/**
	 * getInstance -> General method which creates object of type Conference taking raw data as input.
	 * This method will internally call standardizeMap to bring the HashMap obtained from 
	 * XML parser/JSon Parser to standardized HashMap whose keys are static in static keys and map
	 * from which the object of Conference will be instantiated (constructor).
	 * @param HM
	 */
	@Override
	public Conference getInstance(HashMap HM) {
		// standardizeMap returns HM itself, so new_map, map and the input are the same object on
		// both the receiver and the new instance.
		new_map = standardizeMap(HM);
		this.map = HM;
		
		Conference myInst = new Conference();
		myInst.new_map = standardizeMap(HM);
		myInst.map = HM;
		
		//The field extraction logic should come here
		myInst.id = (String)new_map.get(KEY_ID);
		// Values are cast straight to String. A missing key gives null, and a non-string value
		// throws ClassCastException.
		myInst.name = (String)new_map.get(KEY_NAME);
		myInst.displayName = (String)new_map.get(KEY_DISPLAY_NAME);
		myInst.introHtml = (String)new_map.get(KEY_INTRO_HTML);
		
		// Reads the receiver's map, so the assignment to this.map above must come first. Each
		// cover image element must be a HashMap.
		if(map.get(KEY_COVER_IMAGES) != null) {
			myInst.coverImageList = (ArrayList)map.get(KEY_COVER_IMAGES);
			for (int i = 0; i < myInst.coverImageList.size(); i++) {
				HashMap cP =(HashMap)myInst.coverImageList.get(i);
				CoverImage pPubCoverImage = new CoverImage();
				pPubCoverImage = pPubCoverImage.getInstance(cP);
				myInst.coverImageItems.add(pPubCoverImage);
			}
		}
		
		// Like cover images, channels are null-checked. A missing ConferenceChannels key
		// leaves the channel items empty.
		myInst.conferenceChannelList = (ArrayList)map.get(KEY_CONFERENCE_CHANNEL);
		for (int i = 0; myInst.conferenceChannelList != null && i < myInst.conferenceChannelList.size(); i++) {
			HashMap cP =(HashMap)myInst.conferenceChannelList.get(i);
			ConferenceChannel pConferenceChannel= new ConferenceChannel();
			pConferenceChannel = pConferenceChannel.getInstance(cP);
			myInst.conferenceChannelItems.add(pConferenceChannel);
		}
		
		return myInst;
	}
	
	/**
	 * Returns the given map unchanged.
	 * @param HM
	 */
	@Override
	public HashMap standardizeMap(HashMap HM) {
		// No copy is made, so later changes to either map show in the other.
		return HM;
	}	
}
