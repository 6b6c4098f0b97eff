/*
 * Receives a task's response map together with its ApiRequest kind, so one listener can tell apart
 * the results of several tasks.
 */
package com.priratec.mimsconsult.services;

import java.util.HashMap;

public interface TaskCallback extends com.priratec.mimsconsult.services.ApiListener {

	void onResult(HashMap result, ApiRequest type);
}
