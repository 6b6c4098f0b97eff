/*
 * Callback variant that also receives any extra values the task passes back with the result and
 * request kind.
 */
package com.priratec.mimsconsult.services;

import java.util.HashMap;

public interface ExtendedTaskCallback extends
		com.priratec.mimsconsult.services.ApiListener {

	void onResult(HashMap result, ApiRequest type, Object... params);
}
