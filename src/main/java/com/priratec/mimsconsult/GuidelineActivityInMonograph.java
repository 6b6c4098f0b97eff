package com.priratec.mimsconsult;

/**
 * The guideline (or local product information) viewer opened from a monograph's guideline link.
 * It is the guideline screen, given the guideline by its "title", "link_zip" and "link_url"
 * extras with a "Monograph" caller; the ad code tells it apart by its class to use the guideline
 * detail ad slot.
 */
public class GuidelineActivityInMonograph extends GuidelinesActivity {
}
