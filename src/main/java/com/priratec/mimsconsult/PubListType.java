/*
 * Three publication list kinds; declaration order fixes each constant's ordinal.
 */
package com.priratec.mimsconsult;

public enum PubListType {
    PUB_NEWS_CONFERENCE,
    PUB_DRCCONFERENCE_HIGHLIGHT,
    DISEASE_FOCUS
}
