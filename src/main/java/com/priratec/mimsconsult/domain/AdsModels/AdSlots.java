/*
 * Holds the advertisements AdManager.getBannerSlots picked for one screen, with the chosen
 * banner's size. Slots left unmatched stay null and the sizes stay 0.
 */
package com.priratec.mimsconsult.domain.AdsModels;

import com.priratec.mimsconsult.domain.Advertisement;

/**
 * Advertisement slots selected for a screen
 */
public final class AdSlots {

	public Advertisement banner;
	public int bannerWidth;
	public int bannerHeight;
	public String label;
	public String adValue;	
	
	public Advertisement fullAd;
	
	public Advertisement guidelineIcon;
	
	public Advertisement patientCounsellingIcon;
	
	public AdSlots(AdManager manager){
		
	}
}
