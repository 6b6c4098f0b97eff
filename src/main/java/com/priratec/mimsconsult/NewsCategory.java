/*
 * Lists nine content category constants; their declaration order fixes each ordinal.
 */
package com.priratec.mimsconsult;

public enum NewsCategory {
    DRUG,
    CALC,
    NEWS,
    GUIDELINE,
    DISEASE_PORTAL,
    INDUSTRY_HIGHLIGHT,
    CONFERENCE_REPORT,
    DISEASE_FOCUS,
    MEDICAL_EVENTS
}
