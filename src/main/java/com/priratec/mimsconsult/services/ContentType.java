package com.priratec.mimsconsult.services;

/**
 * The kind of entity a resource centre belongs to: a brand (its monograph's resources) or a
 * disease (the treatment guideline of a disease portal). Travels as the ENTITY_TYPE_KEY extra, and
 * its entityName is the entity type the publication API files topics under.
 */
public enum ContentType {
	BRAND("Brand"),
	TREATMENT_GUIDELINE("Treatment Guideline");

	public final String entityName;

	private ContentType(String entityName) {
		this.entityName = entityName;
	}
}
