/*
 * Builds a pop-up menu for one brand from the intent that opened it. bindEntry shows or hides each
 * section button by a boolean extra, and a tap starts that section's screen with the brand id, the
 * BRAND entity type, a "Monograph" caller and the brand name. The manufacturer button appears only
 * when the "manufacturers" map holds a "p_name", and it opens the company screen. The fields are
 * filled in onCreate before any bindEntry call, and the click handlers read them later. Every
 * button that opens a screen also finishes this menu.
 */
package com.priratec.mimsconsult;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.services.ContentType;

import java.util.HashMap;

/**
 * The floating "more" menu of a brand monograph: one entry for each resource section the
 * monograph's loaders found (the isResource*Exists extras), plus the brand's manufacturer. An
 * entry opens that section for the brand; Cancel closes the menu.
 */
public class FloatingMonographMenuActivity extends AbstractActivity {

	/**
	 * Kept for the whole lifetime of the screen so that click handlers can still read the
	 * launching extras when tapped.
	 */
	private Intent source;
	private String brandId;
	private String displayName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.floating_monograph_menu);

		source = getIntent();
		brandId = source.getStringExtra("brandId");
		displayName = source.getStringExtra("display_name");
		((TextView) findViewById(R.id.menu_title)).setText(displayName != null ? displayName : getString(R.string.str_more_resources));

		// Each call hides its button when the flag is false or absent. The three publication
		// entries all open the same screen class.
		bindEntry(R.id.menu_news, "isResourceNewsExists", PubResourceMainLayout.class);
		bindEntry(R.id.menu_clinical, "isResourceClinicalExists", PubResourceMainLayout.class);
		bindEntry(R.id.menu_special_report, "isResourceSpecialReportExists", PubResourceMainLayout.class);
		bindEntry(R.id.menu_multimedia, "isResourceMultimediaExists", PubResourceMultimediaListActivity.class);
		bindEntry(R.id.menu_disease, "isDiseaseResourceExists", DiseaseResourceListActivity.class);
		bindEntry(R.id.menu_brand, "isBrandResourceExists", BrandResourceListActivity.class);

		// A missing extra gives null, which hides the button below. The value must be a HashMap,
		// or the cast throws.
		final HashMap manufacturer = (HashMap) source.getSerializableExtra("manufacturers");
		Button companyButton = (Button) findViewById(R.id.menu_company);
		// Only "p_name" is checked. When "display_name" is missing, String.valueOf turns it into
		// the text "null" on the button.
		if (manufacturer != null && manufacturer.get("p_name") != null) {
			companyButton.setText(getString(R.string.str_manufacturer) + ": " + String.valueOf(manufacturer.get("display_name")));
			companyButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), CompanyInformationActivity.class);
					intent.putExtra("p_name", (String) manufacturer.get("p_name"));
					// A map without a "type" is opened as "manufacturer".
					intent.putExtra("type", manufacturer.get("type") != null ? (String) manufacturer.get("type") : "manufacturer");
					intent.putExtra("display_name", getString(R.string.str_manufacturer));
					// This is the brand's own "p_name" from the launching intent, not the
					// manufacturer's.
					intent.putExtra("drug_p_name", source.getStringExtra("p_name"));
					intent.putExtra("TITLE", String.valueOf(manufacturer.get("display_name")));
					startActivity(intent);
					finish();
				}
			});
		} else {
			companyButton.setVisibility(View.GONE);
		}

		findViewById(R.id.menu_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Shows the entry only when its section exists; a tap opens the section for this brand.
	 */
	private void bindEntry(int id, String flag, final Class target) {
		Button entry = (Button) findViewById(id);
		// getBooleanExtra defaults to false, so an absent flag hides the entry the same way false
		// does.
		if (!source.getBooleanExtra(flag, false)) {
			entry.setVisibility(View.GONE);
			return;
		}
		entry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), target);
				intent.putExtra("id", brandId);
				intent.putExtra(AbstractActivity.ENTITY_TYPE_KEY, ContentType.BRAND);
				intent.putExtra("caller", "Monograph");
				intent.putExtra("name", displayName);
				// Whichever entry was tapped, only these three publication flags are forwarded;
				// the multimedia, disease and brand flags are not.
				intent.putExtra("isResourceNewsExists", source.getBooleanExtra("isResourceNewsExists", false));
				intent.putExtra("isResourceClinicalExists", source.getBooleanExtra("isResourceClinicalExists", false));
				intent.putExtra("isResourceSpecialReportExists", source.getBooleanExtra("isResourceSpecialReportExists", false));
				startActivity(intent);
				finish();
			}
		});
	}
}
