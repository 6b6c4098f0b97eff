/*
 * Shows the treatment-guideline summary for the DiseaseResource passed in the intent. The summary
 * is wrapped in a padded HTML body and shown in a WebView, and an image is fetched through
 * AdImageTask. A text link opens GuidelinesActivity with the resource's zip and URL links, and
 * analytics events are recorded both on opening and on each click.
 */
package com.priratec.mimsconsult;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.domain.DiseaseResource;
import com.priratec.mimsconsult.services.AdImageTask;
import com.priratec.mimsconsult.utils.ActionBar;

public class DiseaseResourceActivity extends AbstractActivity {

    DiseaseResource diseaseResource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.disease_resource_page_layout);

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        DiseaseResourceBackAction iconHomeIndication = new DiseaseResourceBackAction(this);
        actionBar.setHomeAction(iconHomeIndication);
        actionBar.setTitle(R.string.str_treatment_guidelines);

        Intent intent = getIntent();

        // This extra is required: if it is absent, the resource is null and the next use of
        // diseaseResource throws.
        diseaseResource = (DiseaseResource)intent.getSerializableExtra("disease_resource");

        TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText(diseaseResource.diseaseName);

        WebView webView = (WebView)findViewById(R.id.webView);

        // Using the assets folder as the base URL means relative links and images in the summary
        // resolve to files bundled with the app.
        String base = "file:///android_asset/";
        String mime = "text/html";
        String encoding = "UTF-8";

        String summary = "<HTML><BODY style='padding:20px'>[ITEM]</BODY></HTML>";
        // The summary is inserted as raw HTML without escaping. A null summary makes replace
        // throw, and the portal shows the entry into this screen only when a summary is present.
        summary = summary.replace("[ITEM]", diseaseResource.summary);



        webView.loadDataWithBaseURL(base, summary, mime, encoding, null);






        ImageView imgGuideline = (ImageView)findViewById(R.id.imgGuideline);
        new AdImageTask(imgGuideline).execute(diseaseResource.imageUrl);
        final TextView tvGuideline = (TextView)findViewById(R.id.tvViewGuideline);
        tvGuideline.setOnClickListener(new TextView.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiseaseResourceActivity.this, GuidelinesActivity.class);
                intent.putExtra("title", diseaseResource.diseaseName);
                intent.putExtra("link_zip", diseaseResource.linkZip);
                intent.putExtra("link_url", diseaseResource.linkUrl);
                intent.putExtra("caller", "DiseaseResource");
                startActivity(intent);

                localeHelper.trackProperty(getApplication(),  "Disease Resource Center",
                        "DRC Treatment Guideline Clicked", diseaseResource.diseaseName, PropKey.PROP_23, 2);
            }
        });

        localeHelper.trackProperty(getApplication(),  "Disease Resource Center",
                "DRC Treatment Guideline", diseaseResource.diseaseName, PropKey.PROP_23, 2);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
