/*
 * The kinds of search that SearchTask can run. NONE is the field's value until the constructor
 * sets it.
 */
package com.priratec.mimsconsult.services;

public enum SearchType {
	NONE, DRUG, DISEASE_RESOURCE
}
