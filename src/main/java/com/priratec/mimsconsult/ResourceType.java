/*
 * Resource kinds; IndustryHighlightPagerAdapter passes INDUSTRY_HIGHLIGHT to
 * CacheStore.getPubNewsList to select cached entries.
 */
package com.priratec.mimsconsult;

public enum ResourceType {
    NEWS_CME,
    INDUSTRY_HIGHLIGHT,
    RESOURCE_NEWS,
    RESOURCE_CLINICAL,
    RESOURCE_SPECIAL_REPORT,
    RESOURCE_MULTIMEDIA,
    RESOURCE_BRAND,
    DRCCONFERENCE_HIGHLIGHT_SUB_LIST,
    PUB_CONFERENCE_SUBLIST,
    MULTIMEDIA
}
