/*
 * Callback that hands one boolean result back to the caller.
 */
package com.priratec.mimsconsult.utils;

public interface BooleanListener {
	void onResult(boolean isAuthenticated);
}
