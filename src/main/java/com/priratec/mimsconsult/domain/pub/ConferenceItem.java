package com.priratec.mimsconsult.domain.pub;

import com.priratec.mimsconsult.domain.DomainModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Domain Model for Conference Item.
 */
@SuppressWarnings("unchecked")
public class ConferenceItem extends DomainModel {
	
	//List of Attributes
	/**
	 * Key for Id
	 */
	public final static String KEY_ID = "Id";
	
	/**
	 * Key for Name -> Name of the Conference Item
	 */
	public final static String KEY_NAME = "Name";
	
	/**
	 * Key for Display Name -> Display Name of the Conference Item
	 */
	public final static String KEY_DISPLAY_NAME = "DisplayName";
	
	/**
	 * Key for Conference Topic -> Topics of the Conference Item
	 */
	public final static String KEY_CONFERENCE_TOPIC = "ConferenceTopics";
	
	//Holding Elements
	/**
	 * Id of The Conference Item
	 */
	public String id;
	
	/**
	 * Name of the Conference Item
	 */
	public String name;
	
	/**
	 * Display Name of the Conference Item in the List
	 */
	public String displayName;
	
	/**
	 * ArrayList of Conference Topics
	 */
	public ArrayList conferenceTopicList = null;
	
	/**
	 * Parsed Conference Topics
	 */
	public ArrayList conferenceTopicItems = new ArrayList();
	
	// Hash Maps
	public HashMap map  = null;
	public HashMap new_map = null;
	
	//Methods
	/**
	 * getInstance -> General method which creates object of type ConferenceItem taking raw data as input.
	 * This method will internally call standardizeMap to bring the HashMap obtained from 
	 * XML parser/JSon Parser to standardized HashMap whose keys are static in static keys and map
	 * from which the object of ConferenceItem will be instantiated (constructor).
	 * 
	 * @param HM
	 */
	@Override
	public ConferenceItem getInstance(HashMap HM) {
		// Also sets map and new_map on the receiver. Both alias HM because standardizeMap returns
		// it unchanged.
		new_map = standardizeMap(HM);
		this.map = HM;
		
		ConferenceItem myInst = new ConferenceItem();
		myInst.new_map = standardizeMap(HM);
		myInst.map = HM;
		
		//The field extraction logic should come here
		myInst.id = (String) new_map.get(KEY_ID);
		// A missing key gives null; a non-string value throws ClassCastException.
		myInst.name = (String)new_map.get(KEY_NAME);
		myInst.displayName = (String)new_map.get(KEY_DISPLAY_NAME);
		
		// ConferenceTopics must be present, or size() throws NullPointerException. Each element
		// must be a HashMap.
		myInst.conferenceTopicList = (ArrayList)map.get(KEY_CONFERENCE_TOPIC);
		for (int i = 0; i < myInst.conferenceTopicList.size(); i++) {
			HashMap cP =(HashMap)myInst.conferenceTopicList.get(i);
			ConferenceTopic pConferenceTopic = new ConferenceTopic();
			pConferenceTopic = pConferenceTopic.getInstance(cP);
			myInst.conferenceTopicItems.add(pConferenceTopic);
		}
		
		return myInst;
	}
	
	/**
	 * Returns the given map unchanged.
	 * 
	 * @param HM
	 * @return HashMap
	 */
	@Override
	public HashMap standardizeMap(HashMap HM) {
		// No copy is made, so the model shares the parser's map.
		return HM;
	}
}
