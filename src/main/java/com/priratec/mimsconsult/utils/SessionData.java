/*
 * Serializable type with no fields; its constructor builds a ConferenceIssuePage.
 */
package com.priratec.mimsconsult.utils;

import com.priratec.mimsconsult.domain.ConferenceIssuePage;

import java.io.Serializable;

public final class SessionData implements Serializable {

	public SessionData()
	{
		new ConferenceIssuePage();
	}
}
