package com.priratec.mimsconsult;

/**
 * A resource centre hub (a disease portal, a brand's monograph, the resource tabs of one entity).
 * Its loaders record here which sections have content; the hub then shows those sections'
 * entries and passes the flags on to the screens it opens.
 */
public abstract class AbstractResourceCentreActivity extends AbstractActivity {

	public boolean isResourceNewsExists = false;
	public boolean isResourceClinicalExists = false;
	public boolean isResourceSpecialReportExists = false;
	public boolean isResourceMultimediaExists = false;
	public boolean isBrandResourceExists = false;
	public boolean isDiseaseResourceExists = false;
	boolean isGuidelineReferenceExists = false;
	boolean isDRCConferenceHighlightExists = false;

	/** The number of section loaders that have finished. */
	int updatedResourceCount = 0;
}
