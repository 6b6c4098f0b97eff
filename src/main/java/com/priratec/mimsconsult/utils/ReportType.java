/*
 * Five report categories as plain constants, with no values or behaviour.
 */
package com.priratec.mimsconsult.utils;

public enum ReportType {
	NEW_CME, SPECIAL_REPORT, CONFERENCE_REPORT, DISEASE_FOCUS, MEDICAL_EVENTS
}
