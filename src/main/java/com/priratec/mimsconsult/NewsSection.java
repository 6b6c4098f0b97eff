/*
 * Enumerates the two news sections, NEWS_CME and INDUSTRY_HIGHLIGHT.
 */
package com.priratec.mimsconsult;

public enum NewsSection {
	NEWS_CME,
	INDUSTRY_HIGHLIGHT;
}
