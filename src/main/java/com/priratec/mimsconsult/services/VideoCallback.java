/*
 * Receives a video task's response map with an int request type. VideoChannelsTask reports 1 and
 * VideoDetailTask reports 2.
 */
package com.priratec.mimsconsult.services;

import java.util.HashMap;

public interface VideoCallback {
	void onResult(HashMap result, int requestType);
}
