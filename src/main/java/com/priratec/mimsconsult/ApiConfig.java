package com.priratec.mimsconsult;

/**
 * The public web host of the publication topics: shared topic links are built on it.
 */
public final class ApiConfig {

	public static String baseUrl = ApiUrls.tokenHostUrl;

	private ApiConfig() {
	}
}
