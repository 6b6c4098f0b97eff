/*
 * Holds the app's endpoint strings as constants. Each one is built once, when the class loads, by
 * appending a fixed path to a host value read from an AnalyticsTracker getter. Most paths contain
 * %s placeholders that callers fill in order, so the number and order of placeholders in a
 * constant is part of its contract with every caller. The constants are computed during static
 * initialization, so changing a private host field later does not alter any URL already built.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.analytics.AnalyticsTracker;

public final class ApiUrls {
    /**
     * Host values are read once, in declaration order. They must stay above the URL constants,
     * because Java rejects a static initializer that reads a later-declared static field by its
     * simple name.
     */
    public static final String defaultHostUrl = AnalyticsTracker.getBrandName();
    private static String accountHostUrl = AnalyticsTracker.getSsoUrl();
    private static String mapiHostUrl = AnalyticsTracker.getWebsiteUrl();
    private static String apiHostUrl = AnalyticsTracker.getPubUrl();
    private static String portalHostUrl = AnalyticsTracker.getMiddlewareUrl();
    public static final String tokenHostUrl = AnalyticsTracker.getNewsUrl();

    /**
     * Login uses the same host as the version and drug endpoints, not the account host that serves
     * register and password reset.
     */
    public static final String loginUrl = mapiHostUrl + "/mAPI/login";

    public static final String registerUrl = accountHostUrl + "/accountapi/register";
    public static final String resetPasswordUrl = accountHostUrl + "/accountapi/resetpassword";
    /**
     * Filling the one placeholder with a country code such as "CN" gives the account host followed
     * by /dataapi/professions?country=CN. specialtiesUrl fixes profession=DOCTOR, so only the
     * country varies there.
     */
    public static final String professionsUrl = accountHostUrl + "/dataapi/professions?country=%s";
    public static final String specialtiesUrl = accountHostUrl + "/dataapi/specialties?country=%s&profession=DOCTOR";
    public static final String countriesUrl = accountHostUrl + "/dataapi/countries?country=%s";
    public static final String userInfoUrl = accountHostUrl + "/accountapi/getuserinfo";

    public static final String versionUrl = mapiHostUrl + "/mAPI/version";
    /**
     * In these paths the %s directly after the host is the only value a caller supplies.
     */
    public static final String autoSuggestUrl = mapiHostUrl + "/%s/CHINA/mAutoSuggest/search";
    public static final String drugSearchUrl = mapiHostUrl + "/%s/CHINA/mdrug/search";
    public static final String drugInfoUrl = mapiHostUrl + "/%s/CHINA/mdrug/info";
    public static final String companyInfoUrl = mapiHostUrl + "/%s/CHINA/mcompany/info";

    public static final String poisonScheduleUrl = mapiHostUrl + "/%s/CHINA/mDrug/PoisonSchedule";

    public static final String newsUrl = apiHostUrl + "/api/%s/CHINA/news";
    /**
     * Portal paths take two values in order: the first after /mapi/ and the second after
     * PortalType/. A two-argument fill gives host/mapi/A/PortalType/B/Country/CHINA/Topic.
     */
    public static final String portalTopicUrl = portalHostUrl + "/mapi/%s/PortalType/%s/Country/CHINA/Topic";
    public static final String newsItemUrl = apiHostUrl + "/api/%s/CHINA/news/%s";
    public static final String channelTopicUrl = portalHostUrl + "/mapi/%s/Country/CHINA/Channel/%s/topic/%s";

    public static final String conferencesUrl = apiHostUrl + "/api/%s/CHINA/conferences";
    public static final String portalConferenceUrl = portalHostUrl + "/mAPI/%s/PortalType/%s/Country/CHINA/conference";
    public static final String conferenceItemUrl = apiHostUrl + "/api/%s/CHINA/conferences/%s";
    public static final String channelConferenceUrl = portalHostUrl + "/mAPI/%s/Country/CHINA/Channel/%s/Conference/%s";

    /**
     * Takes three values: the two of conferenceItemUrl plus one more trailing path segment.
     */
    public static final String conferenceItemPartUrl = apiHostUrl + "/api/%s/CHINA/conferences/%s/%s";

    public static final String diseaseFocusesUrl = apiHostUrl + "/api/%s/CHINA/disease-focuses";
    public static final String portalSpecialReportUrl = portalHostUrl + "/mAPI/%s/PortalType/%s/Country/CHINA/SpecialReport";
    public static final String diseaseFocusItemUrl = apiHostUrl + "/api/%s/CHINA/disease-focuses/%s";
    public static final String channelSpecialReportUrl = portalHostUrl + "/mAPI/%s/Country/CHINA/Channel/%s/SpecialReport/%s";

    public static final String diseaseFocusItemPartUrl = apiHostUrl + "/api/%s/CHINA/disease-focuses/%s/%s";

    public static final String specialtiesListUrl = mapiHostUrl + "/%s/CHINA/mSpecialties";
    public static final String diseaseResourcesUrl = mapiHostUrl + "/%s/CHINA/mDiseaseResources";

    static {
        // built but never stored
        new StringBuilder().append(mapiHostUrl).append("/%s/CHINA").append("/mAds/List");
    }

    public static final String guidelineListUrl = mapiHostUrl + "/%s/CHINA/mGuideline/List";
    public static final String guidelineContentUrl = mapiHostUrl + "/%s/CHINA/mGuideline/Content";
    public static final String guidelineReferencesUrl = mapiHostUrl + "/%s/CHINA/mGuidelineReferences";

    static {
        // built but never stored
        new StringBuilder().append(mapiHostUrl).append("/%s/CHINA").append("/mAds/List");
    }

    public static final String adPackagesUrl = mapiHostUrl + "/%s/CHINA/mAdPackages/List";
    /**
     * The split concatenation still yields one string ending in /%s/CHINA/mWebAnalytics/Track.
     */
    public static final String webAnalyticsUrl = mapiHostUrl + "/%s/CHINA"
            + "/mWebAnalytics/Track";

    public static final String channelUrl = portalHostUrl + "/mAPI/%s/PortalType/%s/Country/CHINA/Channel";
    public static final String appendTokenUrl = tokenHostUrl + "/api/mAPI/AppendTokenForNClickFree";

    public static final String entityTopicUrl = portalHostUrl + "/mAPI/%s/PortalType/%s/Country/CHINA/MIMSEntity/%s/Topic";
    /**
     * Takes five values in order: after /api/, after PortalType/, directly after Country/CHINA/,
     * after the entity segment, and after Placement/.
     */
    public static final String placementTopicUrl = portalHostUrl + "/api/%s/PortalType/%s/Country/CHINA/%s/MIMSEntity/%s/Placement/%s/Topic";

    public static final String entityConferenceUrl = portalHostUrl + "/api/%s/PortalType/%s/Country/CHINA/MIMSEntity/%s/%s/Conference";

    static {
        // built but never stored
        new StringBuilder().append(portalHostUrl).append("/api/%s/PortalType/%s/Country/CHINA").append("/Channel/%s/Conference/%s");
    }

    /**
     * Holds exactly one drawable resource id, so index 0 is the only valid position.
     */
    public static final int[] offlineAdImageIds = new int[]{
            R.drawable.offline_full_ads
    };

    public static final String specialReportsUrl = portalHostUrl + "/mAPI/%s/PortalType/%s/Country/CHINA/SpecialReport";

    public static final String eventsListUrl = mapiHostUrl + "/%s/CHINA/mEvents/List";
}
