package com.priratec.mimsconsult.domain;

import java.util.HashMap;

/**
 * One disease resource centre (an entry of the "diseaseResources" array): the disease, its
 * specialty, and its treatment guideline (summary, image, and the guideline's page or zip).
 * portalData is the entry as a map of strings, the form the bookmark and history stores keep;
 * they file it under its "name", which portalId holds.
 */
public final class DiseaseResource extends DomainModel
{

	private static final String[] KEYS = { "id", "name", "diseaseId", "diseaseName", "title",
			"portalTitle", "specialtyId", "specialtyName", "summary", "imageUrl", "linkUrl", "linkZip" };

	public String id;

	public String diseaseId;

	public String diseaseName;

	public String title;

	public String portalTitle;

	public String specialtyId;

	public String specialtyName;

	public String summary;

	public String imageUrl;

	public String linkUrl;

	public String linkZip;

	public HashMap portalData;

	public String portalId;

	public String entityId;

	@Override
	public DomainModel getInstance(HashMap map)
	{
		return fromMap(map);
	}

	public DiseaseResource fromMap(HashMap map)
	{
		// Only the keys the entry has are kept, so a missing summary or link stays null.
		HashMap values = new HashMap();
		for (String key : KEYS) {
			if (map.get(key) != null) {
				values.put(key, map.get(key).toString());
			}
		}
		// Stored portals are shown and filed by name; an entry without one takes its disease name.
		if (values.get("name") == null) {
			values.put("name", values.get("diseaseName"));
		}
		DiseaseResource resource = new DiseaseResource();
		resource.id = (String) values.get("id");
		resource.diseaseId = (String) values.get("diseaseId");
		resource.diseaseName = (String) values.get("diseaseName");
		resource.title = (String) values.get("title");
		resource.portalTitle = (String) values.get("portalTitle");
		resource.specialtyId = (String) values.get("specialtyId");
		resource.specialtyName = (String) values.get("specialtyName");
		resource.summary = (String) values.get("summary");
		resource.imageUrl = (String) values.get("imageUrl");
		resource.linkUrl = (String) values.get("linkUrl");
		resource.linkZip = (String) values.get("linkZip");
		resource.portalData = values;
		resource.portalId = (String) values.get("name");
		resource.entityId = resource.diseaseId;
		return resource;
	}

	@Override
	public HashMap standardizeMap(HashMap map)
	{
		HashMap values = new HashMap();
		for (String key : KEYS) {
			Object value = map.get(key);
			values.put(key, value != null ? value.toString() : "");
		}
		return values;
	}
}
