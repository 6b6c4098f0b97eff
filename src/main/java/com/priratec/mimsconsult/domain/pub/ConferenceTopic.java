package com.priratec.mimsconsult.domain.pub;

import com.priratec.mimsconsult.domain.DomainModel;

import java.util.HashMap;

/**
 * Domain Model for Conference Topic.
 */
@SuppressWarnings("unchecked")
public class ConferenceTopic extends DomainModel {
	
	//List of Attributes
	/**
	 * Key for Id
	 */
	public final static String KEY_ID = "Id";
	
	/**
	 * Key for Conference Id
	 */
	public final static String KEY_CONFERENCE_ID = "ConferenceId";
	
	/**
	 * Key for Topic Id
	 */
	public final static String KEY_TOPIC_ID = "TopicId";
	/**
	 * Key for Topic
	 */
	public final static String KEY_TOPIC = "Topic";
	
	//Holding Elements
	/**
	 * Id
	 */
	public String id;
	
	/**
	 * Conference Id of the corresponding Topic
	 */
	public String conferenceId;
	
	/**
	 * Topic Id of Topic
	 */
	public String topicId;
	
	/**
	 * Topic
	 */
	public News topic;
	
	// Hash Maps
	public HashMap map  = null;
	public HashMap new_map = null;
	
	//Methods
	/**
	 * getInstance -> General method which creates object of type ConferenceTopic taking raw data as input.
	 * This method will internally call standardizeMap to bring the HashMap obtained from 
	 * XML parser/JSon Parser to standardized HashMap whose keys are static in static keys and map
	 * from which the object of ConferenceTopic will be instantiated (constructor).
	 * 
	 * @param HM
	 */
	@Override
	public ConferenceTopic getInstance(HashMap HM) {
		// Also sets map and new_map on the receiver. Both alias HM.
		new_map = standardizeMap(HM);
		this.map = HM;
		
		ConferenceTopic myInst = new ConferenceTopic();
		myInst.new_map = standardizeMap(HM);
		myInst.map = HM;
		
		//The field extraction logic should come here
		myInst.id = (String) new_map.get(KEY_ID);
		// Values are cast straight to String; a missing key gives null.
		myInst.conferenceId = (String)new_map.get(KEY_CONFERENCE_ID);
		myInst.topicId = (String)new_map.get(KEY_TOPIC_ID);
		
		// Topic must be a HashMap, or the cast throws ClassCastException. It is converted through
		// News.getInstance.
		HashMap cP =(HashMap)new_map.get(KEY_TOPIC);
		News pPubNews = new News();
		pPubNews = pPubNews.getInstance(cP);
		myInst.topic = pPubNews;
		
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
		return HM;
	}
}
